// Stand-in for the Bukkit server API: who can run a command and be told things.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
