// Stand-in for the Bukkit server API: the server console, keeping the messages it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class ConsoleCommandSender implements CommandSender {
	private final List<String> messages = new ArrayList<>();

	@Override
	public void sendMessage(String message) {
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}
}
