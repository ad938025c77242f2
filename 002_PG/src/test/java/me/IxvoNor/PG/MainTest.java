/*
 * Checks the ProjectileEffects plug-in end to end, with /pf enable and /pf disable as its switch.
 * start builds a fresh server, world and player on a JUnit temp folder, writes an edited
 * config.yml if given one, then loads the plug-in from target/classes and enables it. It must run
 * before the helpers, and a second start swaps in a new world. spawn places a projectile with no
 * shooter at the player through World.spawnEntity, which fires an EntitySpawnEvent, while
 * launchProjectile shoots from a player instead. Tests tick the server and assert on effects,
 * messages, entities and blocks.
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
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in from its built classes into the stand-in server and plays it as a server. */
class MainTest {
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
		// Written before loading, so the plug-in keeps this file rather than writing its default.
		if (config != null) {
			new File(dir, "ProjectileEffects").mkdirs();
			Files.write(new File(dir, "ProjectileEffects/config.yml").toPath(), config.getBytes());
		}
		plugin = server.getPluginManager().loadPlugin(new File("target/classes"));
		server.getPluginManager().enablePlugin(plugin);
	}

	List<Effect> effects() {
		return world.getPlayedEffects().stream().map(played -> played.effect).collect(Collectors.toList());
	}

	void hit(Projectile projectile) {
		server.getPluginManager().callEvent(new ProjectileHitEvent(projectile));
	}

	Projectile spawn(EntityType type) {
		return (Projectile) world.spawnEntity(player.getLocation(), type);
	}

	@Test
	void startWritesDefaultConfigKeepsAnEditedOneAndStartsTasks() throws Exception {
		start(null);
		File config = new File(dir, "ProjectileEffects/config.yml");
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), Files.readAllBytes(config.toPath()));
		assertSame(plugin, plugin.getClass().getMethod("getInstance").invoke(null));
		spawn(EntityType.ARROW);
		server.tick();
		// No permission and no shooter, yet the spawned arrow trails CRIT: spawned projectiles are
		// tracked with no permission needed.
		assertEquals(Arrays.asList(Effect.CRIT), effects());

		start("Effect:\n  Arrow: Flame\n");
		assertEquals("Effect:\n  Arrow: Flame\n", new String(Files.readAllBytes(config.toPath())));
		spawn(EntityType.ARROW);
		server.tick();
		assertEquals(Arrays.asList(Effect.FLAME), effects());
	}

	@Test
	void pfDisableAndEnableSwitchTheStateAndReply() throws Exception {
		start(null);
		spawn(EntityType.ARROW);
		server.dispatchCommand(player, "/pf disable");
		// The arrow stays tracked while disabled: this tick plays nothing, and the tick after
		// enable plays CRIT again.
		server.tick();
		assertEquals(emptyList(), effects());
		server.dispatchCommand(player, "/pf enable");
		server.tick();
		assertEquals(Arrays.asList(Effect.CRIT), effects());
		assertEquals(Arrays.asList("\u00a7aProjetileEffects disabled!", "\u00a7aProjectileEffects enabled!"),
				player.getMessages(), "no usage after it worked");
	}

	@Test
	void pfWithoutArgumentOrFromTheConsoleGetsTheUsage() throws Exception {
		start(null);
		spawn(EntityType.ARROW);
		server.dispatchCommand(player, "/pf");
		// The player's bare /pf and the console's /pf disable each get the usage, and the
		// console's disable changes nothing, so the arrow still trails.
		server.dispatchCommand(server.getConsoleSender(), "/pf disable");
		server.tick();
		assertEquals(Arrays.asList("/pf <enable|disable>"), player.getMessages());
		assertEquals(Arrays.asList("/pf <enable|disable>"), server.getConsoleSender().getMessages());
		assertEquals(Arrays.asList(Effect.CRIT), effects(), "still Enabled");
	}

	@Test
	void trailsPlayForLaunchedAndSpawnedProjectilesOncePerOnlinePlayer() throws Exception {
		start(null, "pf.gadget.arrow", "pf.gadget.snowball", "pf.gadget.egg");
		player.launchProjectile(Snowball.class);
		player.launchProjectile(Egg.class);
		spawn(EntityType.ARROW);
		// The snowball and the egg each play twice, since the spawn and the launch both track
		// them, and the spawned arrow plays once: 5 per tick.
		server.tick();
		assertEquals(Arrays.asList(Effect.WITCH_MAGIC, Effect.WITCH_MAGIC, Effect.HEART, Effect.HEART, Effect.CRIT),
				effects(), "a launch is tracked by the spawn and the launch handler");
		assertEquals("(0.00, 64.00, 0.00)", world.getPlayedEffects().get(0).location.toString());
		server.addPlayer(new Player("Alex", new Location(world, 5, 64, 5)));
		server.tick();
		// With Alex online each tracked entry plays twice: 5 from the first tick plus 5 × 2 make
		// 15.
		assertEquals(15, effects().size());

		start("Effect:\n  Arrow: Magic_Crit\n  Snowball: Large_Smoke Potion_Splash\n  Egg: Snowball_Break Spell_Swirl\n");
		for (EntityType type : Arrays.asList(EntityType.ARROW, EntityType.SNOWBALL, EntityType.EGG))
			spawn(type);
		server.tick();
		assertEquals(Arrays.asList(Effect.LARGE_SMOKE, Effect.POTION_SWIRL, Effect.SNOWBALL_BREAK, Effect.SPELL,
				Effect.MAGIC_CRIT), effects(), "no shorter name inside a longer one plays");
	}

	@Test
	void launchesWithoutPermissionOrPlayerAreTrackedOnlyAsSpawnsAndNothingPlaysWhileDisabled() throws Exception {
		start(null);
		player.launchProjectile(Arrow.class);
		// Without permission, Steve's arrow counts only as a spawn, and the hand-fired launch
		// event adds nothing: one CRIT and one WITCH_MAGIC.
		server.getPluginManager().callEvent(new ProjectileLaunchEvent(spawn(EntityType.SNOWBALL)));
		server.tick();
		assertEquals(Arrays.asList(Effect.WITCH_MAGIC, Effect.CRIT), effects());

		server.dispatchCommand(player, "/pf disable");
		server.tick();
		assertEquals(2, effects().size());
	}

	@Test
	void aLandedProjectileIsRemovedAndDrawnNoMore() throws Exception {
		start(null, "pf.gadget.arrow", "pf.gadget.snowball", "pf.gadget.egg");
		hit(player.launchProjectile(Arrow.class));
		hit(player.launchProjectile(Snowball.class));
		hit(player.launchProjectile(Egg.class));
		assertEquals(emptyList(), world.getEntities());
		server.tick();
		// Though each launch was tracked twice, no trail survives the hit over two ticks.
		server.tick();
		assertEquals(emptyList(), effects());
	}

	@Test
	void explosiveImpactSpawnsTntWithFuseZero() throws Exception {
		start("Effect:\n  Arrow: Crit Explosion\n  Snowball: Explosion\n  Egg: Explosion\n", "pf.explosion");
		for (Class<? extends Projectile> kind : Arrays.asList(Arrow.class, Snowball.class, Egg.class))
			hit(player.launchProjectile(kind));
		assertEquals(3, world.getEntities().size());
		for (Entity tnt : world.getEntities())
			assertEquals(0, ((TNTPrimed) tnt).getFuseTicks());
	}

	@Test
	void noBlastWithoutExplosionPermissionPlayerShooterOrWhileDisabled() throws Exception {
		start("Effect:\n  Arrow: Explosion\n", "pf.explosion");
		hit(player.launchProjectile(Snowball.class));
		// The spawned arrow has no shooter, so there is no blast, although spawns do get trails.
		hit(spawn(EntityType.ARROW));
		hit(server.addPlayer(new Player("Alex", player.getLocation())).launchProjectile(Arrow.class));
		server.dispatchCommand(player, "/pf disable");
		hit(player.launchProjectile(Arrow.class));
		assertEquals(emptyList(), world.getEntities());
	}

	@Test
	void everyPrimedTntGetsTheConfiguredRadius() throws Exception {
		start("ExplosionRadius: 2\n");
		for (int x = 1; x <= 3; x++)
			world.getBlockAt(x, 64, 0).setType(Material.STONE);
		((TNTPrimed) world.spawnEntity(player.getLocation(), EntityType.PRIMED_TNT)).setFuseTicks(0);
		// Stone at distance 2 from the TNT breaks and stone at distance 3 stays; World.explode's
		// default radius of 4 would take both.
		server.tick();
		assertEquals(Material.AIR, world.getBlockAt(2, 64, 0).getType());
		assertEquals(Material.STONE, world.getBlockAt(3, 64, 0).getType());
	}

	@Test
	void blastedBlocksComeBackOneByOneFromTwentyTicksOn() throws Exception {
		start("Effect:\n  Arrow: Explosion\n", "pf.explosion");
		Block[] blocks = { world.getBlockAt(0, 63, 0), world.getBlockAt(1, 63, 0), world.getBlockAt(0, 63, 1) };
		for (Block block : blocks)
			block.setType(Material.DIRT);
		blocks[2].setData((byte) 2);
		hit(player.launchProjectile(Arrow.class));
		server.tick();
		int[] countAfter = new int[25];
		for (int t = 1; t < countAfter.length; t++) {
			server.tick();
			countAfter[t] = world.getBlockCount();
		}
		// None are back 19 ticks after the blast, one is back at 20, two by 22 and all three by
		// 24, each with its data restored and a STEP_SOUND.
		assertEquals(0, countAfter[19]);
		assertEquals(1, countAfter[20]);
		assertEquals(1, countAfter[21]);
		assertEquals(2, countAfter[22]);
		assertEquals(3, countAfter[24]);
		assertEquals(2, blocks[2].getData());
		assertEquals(Arrays.asList(Effect.STEP_SOUND, Effect.STEP_SOUND, Effect.STEP_SOUND), effects());
		assertEquals(Material.DIRT, world.getPlayedEffects().get(0).data);
	}
}
