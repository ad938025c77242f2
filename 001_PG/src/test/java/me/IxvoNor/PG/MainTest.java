/*
 * Checks the ProjectileEffects plug-in end to end, driving it as a server would. start builds a
 * fresh server, world and player on a JUnit temp folder. It writes an edited config.yml if it is
 * given one, then loads the plug-in from target/classes and enables it. The helpers read the
 * fields start sets, so it must run first, and a second start in one test swaps in a new server
 * and world. Tests then send /pf, click the options inventory, launch and land projectiles and
 * tick, and assert on recorded effects, the player's messages, entities and blocks.
 */
package me.IxvoNor.PG;

import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in from its built classes into the stand-in server and plays it as a server. */
class MainTest {
	/**
	 * JUnit makes a new empty folder for each test, so no ProjectileEffects data folder or
	 * config.yml carries over from another test.
	 */
	@TempDir
	File dir;
	Server server;
	World world;
	Player player;
	Plugin plugin;

	/** Starts with an edited config.yml in the data folder unless config is null. */
	void start(String config, String... permissions) throws Exception {
		server = new Server(dir);
		world = server.createWorld();
		player = server.addPlayer(new Player("Steve", new Location(world, 0, 64, 0), permissions));
		// Written before loadPlugin and enablePlugin, so the plug-in finds the file and keeps it
		// instead of writing its default.
		if (config != null) {
			new File(dir, "ProjectileEffects").mkdirs();
			Files.write(new File(dir, "ProjectileEffects/config.yml").toPath(), config.getBytes());
		}
		plugin = server.getPluginManager().loadPlugin(new File("target/classes"));
		server.getPluginManager().enablePlugin(plugin);
	}

	/**
	 * Effects come in play order and add up from the moment this world was made, so counts grow
	 * over ticks, as in 3 then 9 in the trail test.
	 */
	List<Effect> effects() {
		return world.getPlayedEffects().stream().map(played -> played.effect).collect(Collectors.toList());
	}

	InventoryClickEvent click(int slot) {
		InventoryClickEvent event = new InventoryClickEvent(player, player.getOpenInventory(), slot);
		server.getPluginManager().callEvent(event);
		return event;
	}

	void hit(Projectile projectile) {
		server.getPluginManager().callEvent(new ProjectileHitEvent(projectile));
	}

	void disable() {
		server.dispatchCommand(player, "/pf");
		click(8);
	}

	@Test
	void startWritesDefaultConfigKeepsAnEditedOneAndStartsTasks() throws Exception {
		start(null, "pf.gadget.arrow", "pf.gadget.ring");
		File config = new File(dir, "ProjectileEffects/config.yml");
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), Files.readAllBytes(config.toPath()));
		assertSame(plugin, plugin.getClass().getMethod("getInstance").invoke(null));
		player.launchProjectile(Arrow.class);
		server.tick();
		// Steve holds both permissions, yet one tick gives only the arrow's CRIT: by default
		// trails start enabled and the ring disabled.
		assertEquals(Arrays.asList(Effect.CRIT), effects(), "trails Enabled, ring Disabled");

		// A restart makes a new world, so only this arrow's FLAME is seen, and the edited file
		// must stay exactly as written.
		start("Effect:\n  Arrow: Flame\n", "pf.gadget.arrow");
		assertEquals("Effect:\n  Arrow: Flame\n", new String(Files.readAllBytes(config.toPath())));
		player.launchProjectile(Arrow.class);
		server.tick();
		assertEquals(Arrays.asList(Effect.FLAME), effects());
	}

	@Test
	void pfOpensTheOptionsForAPlayerAndRefusesTheConsole() throws Exception {
		start(null);
		server.dispatchCommand(player, "/pf");
		Inventory options = player.getOpenInventory();
		assertEquals("\u00a7aProjectileEffects Options:", options.getName());
		assertEquals("\u00a7aEnable ProjectileEffects", options.getItem(0).getItemMeta().getDisplayName());
		assertEquals("\u00a7aEnable The Ring", options.getItem(3).getItemMeta().getDisplayName());
		assertEquals("\u00a7cDisable The Ring", options.getItem(5).getItemMeta().getDisplayName());
		assertEquals("\u00a7cDisable ProjectileEffects", options.getItem(8).getItemMeta().getDisplayName());
		assertEquals(emptyList(), player.getMessages(), "no usage after it worked");

		// The console's single message "/pf" is the usage, which dispatchCommand sends whenever
		// onCommand returns false.
		server.dispatchCommand(server.getConsoleSender(), "/pf");
		assertEquals(Arrays.asList("/pf"), server.getConsoleSender().getMessages());
	}

	@Test
	void optionClicksSwitchStatesOrSayAlready() throws Exception {
		start(null);
		server.dispatchCommand(player, "/pf");
		// Starting with the plug-in enabled and the ring disabled: 0 says already enabled, 8
		// disables, 8 says already disabled, 0 enables, 5 says the ring is already disabled, 3
		// enables it, 3 says already enabled, and 5 disables it.
		for (int slot : new int[] { 0, 8, 8, 0, 5, 3, 3, 5 })
			assertTrue(click(slot).isCancelled());
		assertEquals(Arrays.asList("\u00a7cPlugin already enabled!", "\u00a7aProjectileEffects disabled!",
				"\u00a7cPlugin already disabled!", "\u00a7aProjectileEffects enabled!",
				"\u00a7cThe Ring is already disabled!", "\u00a7aThe Ring has been enabled!",
				"\u00a7cThe Ring is already enabled!", "\u00a7aThe Ring had been disabled!"), player.getMessages());
	}

	@Test
	void emptySlotsAndUnnamedItemsAreOnlyCancelledAndOtherInventoriesLeftAlone() throws Exception {
		start(null);
		server.dispatchCommand(player, "/pf");
		player.getOpenInventory().setItem(2, new ItemStack(Material.STONE, 1, (short) 0));
		assertTrue(click(1).isCancelled());
		assertTrue(click(2).isCancelled());
		Inventory chest = new Inventory(9, "Chest");
		// A chest holding the same Disable item is not the options inventory, so its click stays
		// uncancelled and sends nothing.
		chest.setItem(0, player.getOpenInventory().getItem(8));
		player.openInventory(chest);
		assertFalse(click(0).isCancelled());
		assertEquals(emptyList(), player.getMessages());
	}

	@Test
	void trailsPlayEachTickOncePerOnlinePlayer() throws Exception {
		start(null, "pf.gadget.arrow", "pf.gadget.snowball", "pf.gadget.egg");
		player.launchProjectile(Arrow.class);
		player.launchProjectile(Snowball.class);
		player.launchProjectile(Egg.class);
		server.tick();
		// Launched as arrow, snowball, egg but played as snowball, egg, arrow, the same order the
		// edited config below shows; the arrow's CRIT comes last.
		assertEquals(Arrays.asList(Effect.WITCH_MAGIC, Effect.HEART, Effect.CRIT), effects());
		assertEquals("(0.00, 64.00, 0.00)", world.getPlayedEffects().get(0).location.toString());
		server.addPlayer(new Player("Alex", new Location(world, 5, 64, 5)));
		server.tick();
		// Alex lacks permissions but is online, so each trail now plays twice: 3 from the first
		// tick plus 3 × 2 make 9.
		assertEquals(9, effects().size());

		start("Effect:\n  Arrow: Magic_Crit\n  Snowball: Large_Smoke Potion_Splash\n  Egg: Snowball_Break Spell_Swirl\n",
				"pf.gadget.arrow", "pf.gadget.snowball", "pf.gadget.egg");
		for (Class<? extends Projectile> kind : Arrays.asList(Arrow.class, Snowball.class, Egg.class))
			player.launchProjectile(kind);
		server.tick();
		assertEquals(Arrays.asList(Effect.LARGE_SMOKE, Effect.POTION_SWIRL, Effect.SNOWBALL_BREAK, Effect.SPELL,
				Effect.MAGIC_CRIT), effects(), "no shorter name inside a longer one plays");
	}

	@Test
	void noTrailWithoutPermissionForOtherShootersOrWhileDisabled() throws Exception {
		start(null, "pf.gadget.arrow");
		player.launchProjectile(Snowball.class);
		player.launchProjectile(Egg.class);
		Arrow shotByNoPlayer = (Arrow) world.spawnEntity(player.getLocation(), EntityType.ARROW);
		server.getPluginManager().callEvent(new ProjectileLaunchEvent(shotByNoPlayer));
		server.tick();
		assertEquals(emptyList(), effects());

		player.launchProjectile(Arrow.class);
		disable();
		server.tick();
		assertEquals(emptyList(), effects());
	}

	@Test
	void landingUntracksAndRemoves() throws Exception {
		start(null, "pf.gadget.arrow", "pf.gadget.snowball", "pf.gadget.egg");
		hit(player.launchProjectile(Arrow.class));
		hit(player.launchProjectile(Snowball.class));
		hit(player.launchProjectile(Egg.class));
		assertEquals(emptyList(), world.getEntities());
		server.tick();
		assertEquals(emptyList(), effects());
	}

	@Test
	void explosiveImpactSpawnsTntWithFuseZero() throws Exception {
		// Only pf.explosion is granted: a blast needs that node and Explosion among the kind's
		// effects, even beside Crit.
		start("Effect:\n  Arrow: Crit Explosion\n  Snowball: Explosion\n  Egg: Explosion\n", "pf.explosion");
		for (Class<? extends Projectile> kind : Arrays.asList(Arrow.class, Snowball.class, Egg.class))
			hit(player.launchProjectile(kind));
		// Each projectile was removed on hitting and replaced by one primed TNT, so there are
		// three entities, all with fuse 0.
		assertEquals(3, world.getEntities().size());
		for (Entity tnt : world.getEntities())
			assertEquals(0, ((TNTPrimed) tnt).getFuseTicks());
	}

	@Test
	void noBlastWithoutExplosionPermissionPlayerShooterOrWhileDisabled() throws Exception {
		start("Effect:\n  Arrow: Explosion\n", "pf.explosion");
		// Each case fails one condition: the snowball has no Explosion here, the spawned arrow has
		// no shooter, Alex has no pf.explosion, and the last arrow lands while disabled.
		hit(player.launchProjectile(Snowball.class));
		hit((Projectile) world.spawnEntity(player.getLocation(), EntityType.ARROW));
		hit(server.addPlayer(new Player("Alex", player.getLocation())).launchProjectile(Arrow.class));
		disable();
		hit(player.launchProjectile(Arrow.class));
		assertEquals(emptyList(), world.getEntities());
	}

	@Test
	void everyPrimedTntGetsTheConfiguredRadius() throws Exception {
		start("ExplosionRadius: 2\n");
		for (int x = 1; x <= 3; x++)
			world.getBlockAt(x, 64, 0).setType(Material.STONE);
		((TNTPrimed) world.spawnEntity(player.getLocation(), EntityType.PRIMED_TNT)).setFuseTicks(0);
		server.tick();
		// The TNT sits at (0, 64, 0): stone at distance 2 breaks and stone at distance 3 stays,
		// whereas World.explode's default radius of 4 would break both.
		assertEquals(Material.AIR, world.getBlockAt(2, 64, 0).getType());
		assertEquals(Material.STONE, world.getBlockAt(3, 64, 0).getType());
	}

	@Test
	void blastedBlocksComeBackOneByOneFromTwentyTicksOn() throws Exception {
		start("Effect:\n  Arrow: Explosion\n", "pf.explosion");
		// Dirt at distances 1, √2 and √2 below the blast point; the last has data 2 to check that
		// data is put back too.
		Block[] blocks = { world.getBlockAt(0, 63, 0), world.getBlockAt(1, 63, 0), world.getBlockAt(0, 63, 1) };
		for (Block block : blocks)
			block.setType(Material.DIRT);
		blocks[2].setData((byte) 2);
		hit(player.launchProjectile(Arrow.class));
		server.tick();
		// countAfter[t] is the block count t ticks after the blast tick above; index 0 is unused.
		int[] countAfter = new int[25];
		for (int t = 1; t < countAfter.length; t++) {
			server.tick();
			countAfter[t] = world.getBlockCount();
		}
		// None are back by tick 19, one is back at 20, two by 22 and all three by 24; each return
		// plays STEP_SOUND with the block's material as data.
		assertEquals(0, countAfter[19]);
		assertEquals(1, countAfter[20]);
		assertEquals(1, countAfter[21]);
		assertEquals(2, countAfter[22]);
		assertEquals(3, countAfter[24]);
		assertEquals(2, blocks[2].getData());
		assertEquals(Arrays.asList(Effect.STEP_SOUND, Effect.STEP_SOUND, Effect.STEP_SOUND), effects());
		assertEquals(Material.DIRT, world.getPlayedEffects().get(0).data);
	}

	@Test
	void ringCirclesPlayersWithPermissionWhileEnabled() throws Exception {
		start(null, "pf.gadget.ring");
		server.addPlayer(new Player("Alex", new Location(world, 9, 64, 9)));
		server.dispatchCommand(player, "/pf");
		click(3);
		for (int t = 0; t < 50; t++)
			server.tick();
		List<World.PlayedEffect> ring = world.getPlayedEffects();
		assertEquals(49, ring.size(), "48 steps of 7.5 degrees, one tick to start over, then 0 again");
		// Step n sits at (n mod 48) × 7.5 degrees on a radius-1 circle round Steve at height 65;
		// step 12, for example, is at 90 degrees, (0, 65, 1).
		for (int step = 0; step < ring.size(); step++) {
			double angle = Math.toRadians(step % 48 * 7.5);
			assertEquals(Effect.WITCH_MAGIC, ring.get(step).effect);
			assertEquals(Math.cos(angle), ring.get(step).location.getX(), 1e-9);
			assertEquals(65, ring.get(step).location.getY());
			assertEquals(Math.sin(angle), ring.get(step).location.getZ(), 1e-9);
		}
		click(5);
		server.tick();
		// ring is the world's own list, not a copy, so this check sees anything the tick after
		// click 5 added; nothing was added.
		assertEquals(49, ring.size());
	}

	@Test
	void ticksGoOnWithSeveralProjectilesOfOneKindInFlight() throws Exception {
		start(null, "pf.gadget.arrow", "pf.gadget.snowball", "pf.gadget.egg");
		for (int n = 0; n < 2; n++)
			for (Class<? extends Projectile> kind : Arrays.asList(Arrow.class, Snowball.class, Egg.class))
				player.launchProjectile(kind);
		server.tick();
		server.tick();
		assertEquals(12, effects().size());
	}
}
