// Stand-in for the Bukkit server API: a command a plug-in declares in its plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class Command {
	private final String name;
	private final String usage;
	private final Plugin plugin;

	public Command(String name, String usage, Plugin plugin) {
		this.name = name;
		this.usage = usage;
		this.plugin = plugin;
	}

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usage;
	}

	public Plugin getPlugin() {
		return plugin;
	}
}
