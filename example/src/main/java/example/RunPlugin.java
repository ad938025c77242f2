/*
 * Runs one scripted session against the plug-in jar named by the first argument and logs it to
 * standard output. main lays a stone floor, enables the plug-in and tries its options menu, or
 * else its commands. It then launches three projectiles, ticks, lands them, and ticks until the
 * block count is back. command, tick and report share the static fields, and report's counters
 * print each message and effect once.
 */
package example;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;

/**
 * Does a server's part for one plug-in jar, in the stand-in server of stubs/: loads and enables
 * it with its data folder under plugins/, then plays a short session as one player and prints
 * the messages the player gets, the effects played and the world's block count.
 */
public class RunPlugin {
	/**
	 * Every pf node, so trails, the ring and explosions can all show in one run.
	 */
	private static final String[] PERMISSIONS = { "pf.gadget.arrow", "pf.gadget.snowball",
			"pf.gadget.egg", "pf.gadget.ring", "pf.explosion" };
	private static Server server;
	private static World world;
	private static Player player;
	private static int tick, messagesShown, effectsShown;

	public static void main(String[] args) throws Exception {
		server = new Server(new File("plugins"));
		world = server.createWorld();
		// 25 stone blocks at y 63, x and z from -2 to 2; blocks records that count before the
		// plug-in loads.
		for (int x = -2; x <= 2; x++)
			for (int z = -2; z <= 2; z++)
				world.getBlockAt(x, 63, z).setType(Material.STONE);
		player = server.addPlayer(new Player("Steve", new Location(world, 0.5, 64, 0.5), PERMISSIONS));
		int blocks = world.getBlockCount();
		// With no argument, args[0] throws ArrayIndexOutOfBoundsException here.
		Plugin plugin = server.getPluginManager().loadPlugin(new File(args[0]));
		server.getPluginManager().enablePlugin(plugin);
		System.out.println("enabled " + plugin.getName() + " from " + args[0] + ", settings in "
				+ new File(plugin.getDataFolder(), "config.yml") + "; blocks: " + world.getBlockCount());

		command("/pf");
		Inventory options = player.getOpenInventory();
		if (options != null) {
			System.out.println("inventory opened: " + options.getName());
			// Filled slots are clicked from last to first; with items at 0, 3, 5 and 8 that is 8,
			// 5, 3, 0, so the disable at 8 comes before the enable at 0.
			for (int slot = options.getSize() - 1; slot >= 0; slot--) {
				if (options.getItem(slot) != null) {
					System.out.println("click: " + options.getItem(slot).getItemMeta().getDisplayName());
					server.getPluginManager().callEvent(new InventoryClickEvent(player, options, slot));
					report();
				}
			}
		} else {
			// Disable first and enable last, so the session goes on enabled.
			command("/pf disable");
			command("/pf enable");
		}

		List<Projectile> shot = Arrays.asList(player.launchProjectile(Arrow.class),
				player.launchProjectile(Snowball.class), player.launchProjectile(Egg.class));
		System.out.println("launched an arrow, a snowball and an egg from " + player.getLocation());
		for (int i = 0; i < 3; i++)
			tick();
		for (Projectile projectile : shot) {
			System.out.println(projectile.getType() + " hits");
			server.getPluginManager().callEvent(new ProjectileHitEvent(projectile));
		}
		// At least one tick runs, then more until the count is back at the 25 recorded before
		// loading, so this waits on blasted blocks being put back.
		do
			tick();
		while (world.getBlockCount() < blocks);
	}

	private static void command(String line) {
		System.out.println("command: " + line);
		server.dispatchCommand(player, line);
		report();
	}

	private static void tick() {
		server.tick();
		System.out.println("tick " + ++tick + ", blocks: " + world.getBlockCount());
		report();
	}

	private static void report() {
		// The counters advance over the live lists, so each call prints only what came since the
		// last one.
		for (; messagesShown < player.getMessages().size(); messagesShown++)
			System.out.println("  message to " + player.getName() + ": " + player.getMessages().get(messagesShown));
		for (; effectsShown < world.getPlayedEffects().size(); effectsShown++)
			System.out.println("  effect: " + world.getPlayedEffects().get(effectsShown));
	}
}
