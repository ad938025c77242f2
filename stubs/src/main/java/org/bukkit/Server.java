// Stand-in for the Bukkit server API: the server with its worlds, online players, plug-in
// commands and scheduler, run one tick at a time.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final File pluginFolder;
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final List<World> worlds = new ArrayList<>();
	private final List<Player> players = new ArrayList<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final ConsoleCommandSender console = new ConsoleCommandSender();

	/** Becomes the server Bukkit answers for; each plug-in's data folder lies in pluginFolder. */
	public Server(File pluginFolder) {
		this.pluginFolder = pluginFolder;
		Bukkit.setServer(this);
	}

	public File getPluginFolder() {
		return pluginFolder;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Collection<Player> getOnlinePlayers() {
		return players;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public World createWorld() {
		World world = new World();
		worlds.add(world);
		return world;
	}

	public Player addPlayer(Player player) {
		players.add(player);
		return player;
	}

	public void registerCommand(Command command) {
		commands.put(command.getName().toLowerCase(), command);
	}

	/** Runs a command line such as "/pf enable"; a plug-in that returns false sends the usage. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.replaceFirst("^/", "").trim().split("\\s+");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		if (!command.getPlugin().onCommand(sender, command, words[0],
				Arrays.copyOfRange(words, 1, words.length)))
			sender.sendMessage(command.getUsage().replace("<command>", words[0]));
		return true;
	}

	/** One server tick: the scheduler's due tasks, then primed TNT in every world. */
	public void tick() {
		scheduler.tick();
		for (World world : worlds)
			world.tick();
	}
}
