// Stand-in for the Bukkit server API: a plug-in as the server sees it.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public interface Plugin {
	String getName();

	File getDataFolder();

	void onEnable();

	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
