/*
 * Runs a Bukkit plugin that draws particle trails behind arrows, snowballs and eggs, can turn
 * their impact into an instant TNT blast, and rebuilds blocks that explosions break. Projectiles
 * enter the three static lists when they are spawned or launched and leave them in the hit
 * handlers, which also delete the entity. Three repeating tasks started in onEnable then play,
 * every tick, each effect whose name appears in that projectile type's config string. On impact, a
 * config string containing Explosion, the pf.explosion permission and the Enabled state spawn
 * primed TNT with no fuse; its radius comes from ExplosionRadius, and explode saves the broken
 * blocks and regen puts them back one at a time. The shared state map, switched by the command,
 * gates both the trails and the impact blasts, and onEnable must run first, as it registers the
 * listeners and sets the state to Enabled.
 */
package me.IxvoNor.PG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Acts both as the plugin and as its only listener, so registerEvents passes this object twice.
 * The events handled here and the tasks scheduled here all run on the server's main thread, so the
 * static lists and map are only touched from that thread.
 */
public class Main extends JavaPlugin implements Listener {
	/**
	 * Set in onEnable; until then getInstance returns null.
	 */
	private static Main plugin;

	public static Main getInstance() {
		return plugin;
	}

	/**
	 * Projectiles whose trails are drawn each tick, one list per type. Entries are removed only in
	 * the hit handlers, so a projectile that never fires a hit event stays listed.
	 */
	public static ArrayList<Projectile> arrow = new ArrayList<Projectile>();
	public static ArrayList<Projectile> snowball = new ArrayList<Projectile>();
	public static ArrayList<Projectile> egg = new ArrayList<Projectile>();

	/**
	 * Only the key State is ever written, holding Enabled or Disabled, so containsValue("Enabled")
	 * in the handlers and tasks amounts to reading that key. The map starts empty and reads as not
	 * enabled until onEnable puts Enabled.
	 */
	public static HashMap<String, String> state = new HashMap<String, String>();

	/**
	 * Handles the toggle command. The arguments compare without regard to case, and the only
	 * effect is a change to the shared state, which the trail tasks and the explosion handlers
	 * read on their next check.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// Only players can toggle; any other sender gets false.
		if (!(sender instanceof Player))
			return false;
		Player p = (Player) sender;
		// Checked before args[0] is read, so an empty argument list returns false instead of
		// throwing.
		if (args.length == 0)
			return false;
		// disable is accepted only through the pf command.
		if ((cmd.getName().equalsIgnoreCase("pf"))
				&& (args[0].equalsIgnoreCase("disable"))) {
			state.put("State", "Disabled");
			p.sendMessage(ChatColor.GREEN + "ProjetileEffects disabled!");
			return true;
		}
		// Unlike disable, this branch does not test the command name, so any command this plugin
		// handles with enable as its first word turns effects on.
		if (args[0].equalsIgnoreCase("enable")) {
			state.put("State", "Enabled");
			p.sendMessage(ChatColor.GREEN + "ProjectileEffects enabled!");
			return true;
		}
		// Any other argument returns false. To Bukkit that means the usage text from the
		// command's definition is sent.
		return false;

	}

	private void registerEvents() {
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(this, this);
	}

	/**
	 * Restores saved blocks one per run of a timer whose delay and period are both speed ticks.
	 * The counter i starts at -1 and is raised before each use, so index 0 is restored first; once
	 * i has reached the last index, the next run re-applies every state, clears the list and
	 * cancels. With 3 blocks and speed 2, the runs at ticks 2, 4 and 6 restore indexes 0, 1 and 2,
	 * and the run at tick 8 finishes. An empty list finishes on the first run, as -1 equals size
	 * minus 1.
	 */
	public void regen(final List<BlockState> blocks, final boolean effect,
			int speed) {
		new BukkitRunnable() {
			int i = -1;

			public void run() {
				if (i == (blocks.size() - 1)) {
					// This pass sets every saved block back again, so any block that changed while
					// the gradual restore was running ends with its saved type and data.
					for (final BlockState bs : blocks) {
						bs.getBlock().setType(bs.getType());
						bs.getBlock().setData(bs.getRawData());
					}
					// The caller's list is emptied here, so a list passed to regen must not be
					// used again afterwards.
					blocks.clear();
					cancel();
					return;
				}
				i++;
				BlockState bs = blocks.get(i);
				bs.getBlock().setType(bs.getType());
				// The raw data value is applied after the type, restoring the variant saved with
				// the state.
				bs.getBlock().setData(bs.getRawData());
				// The step sound is given the type just restored, so each rebuilt block shows the
				// sound and particles of its own material.
				if (effect)
					bs.getBlock().getWorld()
							.playEffect(
									bs.getLocation(),
									Effect.STEP_SOUND,
									bs.getBlock().getType());
			}

		}.runTaskTimer(this, speed, speed);
	}

	/**
	 * Takes over block damage from every explosion. The affected non-air blocks are saved as
	 * states and set to air at once, and the event's block list is emptied so the explosion itself
	 * breaks nothing more. Restoring starts 18 ticks later and then goes on at one block every 2
	 * ticks.
	 */
	@EventHandler
	public void explode(EntityExplodeEvent e) {
		// With no blocks to break, nothing is saved and no task is started.
		if (e.blockList().isEmpty())
			return;
		// Each saved state holds the type and data read before the block is cleared; regen writes
		// them back in list order.
		final List<BlockState> blocks = new ArrayList<BlockState>();
		for (Block b : e.blockList()) {
			// Air is skipped, so only blocks that need rebuilding are saved; if every block is
			// air, regen gets an empty list and stops on its first run.
			if (b.getType() != Material.AIR) {
				if (!blocks.contains(b.getState())) {
					blocks.add(b.getState());
					// Cleared only after its state is captured; reversing these two steps would
					// save air and rebuild nothing.
					b.setType(Material.AIR);
				}
			}
		}
		// Wait a few ticks, then restore the removed blocks one by one
		new BukkitRunnable() {
			// The counter drops by one per tick from 17. The first run comes 1 tick after the
			// event, so i reaches 0 on the 17th run and regen is called on the 18th, 18 ticks
			// after the explosion.
			int i = 17;

			@Override
			public void run() {
				if (i > 0) {
					i--;
				} else {
					// Restores with the step effect at a 2-tick interval, then stops this
					// countdown so regen is started only once.
					regen(blocks, true, 2);
					cancel();
				}
			}
		}.runTaskTimer(this, 1, 1L);
		// Runs after the loop above has read the list; clearing it first would leave nothing to
		// save.
		e.blockList().clear();
	}

	/**
	 * Turns an arrow's impact into an instant blast when Effect.Arrow contains Explosion, the
	 * shooter is a player with pf.explosion and the state is Enabled. A projectile fired by
	 * anything other than a player passes through with no effect. The TNT spawned here primes at
	 * once, so onEntityExplode sets its radius and explode then rebuilds the blocks it breaks.
	 */
	@EventHandler
	public void onProjectileHitArrow(ProjectileHitEvent event) {
		// A plain substring search that is case-sensitive, so Explosion can share the string with
		// trail names.
		if (!getConfig().getString("Effect.Arrow").contains("Explosion")) {
			return;
		} else {
			// The shooter can also be a non-player source such as a dispenser; only players pass
			// the check below.
			ProjectileSource p = event.getEntity().getShooter();
			if (p instanceof Player) {
				if (((Player) p).hasPermission("pf.explosion")) {
					// A Disabled state stops the blast even when the config and the permission
					// allow it.
					if (state.containsValue("Enabled")) {
						Projectile projectile = event.getEntity();
						if (projectile instanceof Arrow) {
							// The TNT appears where the projectile is at the moment of the hit.
							TNTPrimed tnt = (TNTPrimed) projectile.getWorld()
									.spawnEntity(projectile.getLocation(),
											EntityType.PRIMED_TNT);
							// A fuse of 0 makes the TNT go off at once rather than after a delay.
							tnt.setFuseTicks(0);
						}
					} else {
						return;
					}
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Same checks and blast as the arrow handler, gated by Effect.Snowball and applied only to
	 * snowballs. Each of the three hit handlers receives every ProjectileHitEvent and filters by
	 * type itself.
	 */
	@EventHandler
	public void onProjectileHitSnowball(ProjectileHitEvent event) {
		if (!getConfig().getString("Effect.Snowball").contains("Explosion")) {
			return;
		} else {
			ProjectileSource p = event.getEntity().getShooter();
			if (p instanceof Player) {
				if (((Player) p).hasPermission("pf.explosion")) {
					if (state.containsValue("Enabled")) {
						Projectile projectile = event.getEntity();
						if (projectile instanceof Snowball) {
							TNTPrimed tnt = (TNTPrimed) projectile.getWorld()
									.spawnEntity(projectile.getLocation(),
											EntityType.PRIMED_TNT);
							tnt.setFuseTicks(0);
						}
					} else {
						return;
					}
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Same checks and blast as the arrow handler, gated by Effect.Egg and applied only to eggs.
	 */
	@EventHandler
	public void onProjectileHitEgg(ProjectileHitEvent event) {
		if (!getConfig().getString("Effect.Egg").contains("Explosion")) {
			return;
		} else {
			ProjectileSource p = event.getEntity().getShooter();
			if (p instanceof Player) {
				if (((Player) p).hasPermission("pf.explosion")) {
					if (state.containsValue("Enabled")) {
						Projectile projectile = event.getEntity();
						if (projectile instanceof Egg) {
							TNTPrimed tnt = (TNTPrimed) projectile.getWorld()
									.spawnEntity(projectile.getLocation(),
											EntityType.PRIMED_TNT);
							tnt.setFuseTicks(0);
						}
					} else {
						return;
					}
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Sets the blast size of every primed TNT from ExplosionRadius, not only TNT spawned by the
	 * hit handlers; other exploding entities keep their own radius.
	 */
	@EventHandler
	public void onEntityExplode(ExplosionPrimeEvent event) {
		if (event.getEntity().getType() == EntityType.PRIMED_TNT) {
			event.setRadius(getConfig().getInt("ExplosionRadius"));
		}
	}

	/**
	 * Lists an arrow shot by a player holding pf.gadget.arrow; arrows from other shooters are
	 * listed only through the spawn handler.
	 */
	@EventHandler
	public void onLaunchArrow(ProjectileLaunchEvent e) {
		ProjectileSource p = e.getEntity().getShooter();
		if ((p instanceof Player) && (e.getEntity() instanceof Arrow)) {
			if (((Player) p).hasPermission("pf.gadget.arrow")) {
				arrow.add(e.getEntity());
			}
		}
	}

	/**
	 * Lists a snowball thrown by a player holding pf.gadget.snowball.
	 */
	@EventHandler
	public void onLaunchSnowball(ProjectileLaunchEvent e) {
		ProjectileSource p = e.getEntity().getShooter();
		if ((p instanceof Player) && (e.getEntity() instanceof Snowball)) {
			if (((Player) p).hasPermission("pf.gadget.snowball")) {
				snowball.add(e.getEntity());
			}
		}
	}

	/**
	 * Lists an egg thrown by a player holding pf.gadget.egg.
	 */
	@EventHandler
	public void onLaunchEgg(ProjectileLaunchEvent e) {
		ProjectileSource p = e.getEntity().getShooter();
		if ((p instanceof Player) && (e.getEntity() instanceof Egg)) {
			if (((Player) p).hasPermission("pf.gadget.egg")) {
				egg.add(e.getEntity());
			}
		}
	}

	/**
	 * Any arrow that hits something is untracked and deleted, whether or not it was tracked or
	 * shot by a player. Every entry is dropped, as the spawn and launch handlers can both have
	 * added it. The snowball and egg handlers below do the same for their type.
	 */
	@EventHandler
	public void onLandArrow(ProjectileHitEvent e) {
		if (e.getEntity() instanceof Arrow) {
			arrow.removeAll(Collections.singleton(e.getEntity()));
			e.getEntity().remove();
		}
	}

	@EventHandler
	public void onLandSnowball(ProjectileHitEvent e) {
		if (e.getEntity() instanceof Snowball) {
			snowball.removeAll(Collections.singleton(e.getEntity()));
			e.getEntity().remove();
		}
	}

	@EventHandler
	public void onLandEgg(ProjectileHitEvent e) {
		if (e.getEntity() instanceof Egg) {
			egg.removeAll(Collections.singleton(e.getEntity()));
			e.getEntity().remove();
		}
	}

	/**
	 * Adds every arrow the spawn event reports, with no shooter or permission check. A projectile
	 * the launch handler already added can therefore appear in the list twice and be drawn twice
	 * per tick until it lands. The snowball and egg handlers below work the same way.
	 */
	@EventHandler
	public void onEntitySpawnArrow(EntitySpawnEvent e) {
		// The cast holds because every Arrow is a Projectile. Spawned projectiles are listed even
		// while effects are Disabled, since the trail task checks the state itself.
		if (e.getEntity() instanceof Arrow) {
			arrow.add((Projectile) e.getEntity());
		}
	}

	@EventHandler
	public void onEntitySpawnSnowball(EntitySpawnEvent e) {
		if (e.getEntity() instanceof Snowball) {
			snowball.add((Projectile) e.getEntity());
		}
	}

	@EventHandler
	public void onEntitySpawnEgg(EntitySpawnEvent e) {
		if (e.getEntity() instanceof Egg) {
			egg.add((Projectile) e.getEntity());
		}
	}

	/**
	 * Startup order: the instance is stored, the handlers are registered, config.yml is written if
	 * it does not exist, the state is set to Enabled, and then three sync tasks start.
	 * saveDefaultConfig leaves an existing file alone, so edited settings survive a restart.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onEnable() {

		plugin = this;
		registerEvents();
		saveDefaultConfig();
		// Effects are on after every enable, whatever state the command last set.
		state.put("State", "Enabled");

		// Snowball trail task with delay 0 and period 1 tick, so trails are drawn from the first
		// tick on. Each tick it walks the snowball list and, for each projectile, repeats the
		// whole effect set once per online player, as the player variable is not used. With no one
		// online no trail is drawn; with three players online each effect plays three times.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			public void run() {
				for (Projectile projectiles : Main.snowball)
					for (Player online : Bukkit.getServer().getOnlinePlayers()) {
						// Checked inside the loops, so disabling by command stops trails on the
						// next tick while the lists keep filling.
						if (Main.state.containsValue("Enabled")) {
							// Each effect name is looked for in Effect.Snowball. A name that others
							// contain must stand as a whole word, so "Magic_Crit" fires neither
							// Magic nor Crit.
							if (getConfig().getString("Effect.Snowball")
									.matches(".*\\bMagic\\b.*")) {
								projectiles
										.getLocation()
										.getWorld()
										.playEffect(
												projectiles.getLocation(),
												Effect.WITCH_MAGIC, 1);
							}
							// Plain contains is used where no other listed name holds this one as
							// a part, so Green_Sparkle needs no word boundary.
							if (getConfig().getString("Effect.Snowball")
									.contains("Green_Sparkle")) {
								projectiles
										.getLocation()
										.getWorld()
										.playEffect(
												projectiles.getLocation(),
												Effect.HAPPY_VILLAGER, 1);
							}
							// The config name Color_Dust selects COLOURED_DUST; names and effect
							// constants do not always match, so the string to write in the config
							// is the one tested here, not the constant.
							if (getConfig().getString("Effect.Snowball")
									.contains("Color_Dust")) {
								projectiles
										.getLocation()
										.getWorld()
										.playEffect(
												projectiles.getLocation(),
												Effect.COLOURED_DUST, 1);
							}
							// matches needs the whole string to match, hence the .* before and
							// after the bounded word.
							if (getConfig().getString("Effect.Snowball")
									.matches(".*\\bCrit\\b.*")) {
								projectiles.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.CRIT, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Sparks")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.FIREWORKS_SPARK, 1);
							}
							// Flame, Glyph and Heart are substring tests, so any longer word
							// holding one of them, such as Hearts, turns that effect on too.
							if (getConfig().getString("Effect.Snowball")
									.contains("Flame")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.FLAME, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Glyph")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.FLYING_GLYPH, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Heart")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.HEART, 1);
							}
							// The plain word Spell plays INSTANT_SPELL, while Spell_Swirl, tested
							// further down, plays SPELL.
							if (getConfig().getString("Effect.Snowball")
									.matches(".*\\bSpell\\b.*")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.INSTANT_SPELL, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Small_Smoke")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SMALL_SMOKE, 1);
							}
							// "Smoke" matches as a whole word only, so "Small_Smoke", "Large_Smoke"
							// and "Smoke_2" do not play plain SMOKE as well.
							if (getConfig().getString("Effect.Snowball")
									.matches(".*\\bSmoke\\b.*")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SMOKE, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Large_Smoke")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.LARGE_SMOKE, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Lava_Pop")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.LAVA_POP, 1);
							}
							// Lavadrip is written as one word, unlike Lava_Pop; the two names do
							// not overlap, so each can be set alone.
							if (getConfig().getString("Effect.Snowball")
									.contains("Lavadrip")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.LAVADRIP, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Magic_Crit")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.MAGIC_CRIT, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Note")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.NOTE, 1);
							}
							// Smoke_2 plays PARTICLE_SMOKE, not a second SMOKE.
							if (getConfig().getString("Effect.Snowball")
									.contains("Smoke_2")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.PARTICLE_SMOKE, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Portal")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.PORTAL, 1);
							}
							// Potion_Splash selects POTION_SWIRL, not a splash effect.
							if (getConfig().getString("Effect.Snowball")
									.contains("Potion_Splash")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.POTION_SWIRL, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Slime")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SLIME, 1);
							}
							// "Snow" matches as a whole word only, so "Snowball_Break" does not play
							// SNOW_SHOVEL too. In the same way, "Spell_Swirl" does not fire Spell,
							// nor "Potion_Splash" Splash.
							if (getConfig().getString("Effect.Snowball")
									.matches(".*\\bSnow\\b.*")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SNOW_SHOVEL, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Snowball_Break")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SNOWBALL_BREAK, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Spell_Swirl")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SPELL, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.matches(".*\\bSplash\\b.*")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SPLASH, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Tile_Break")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.TILE_BREAK, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Tile_Dust")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.TILE_DUST, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Angry_Villager")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.VILLAGER_THUNDERCLOUD, 1);
							}
							if (getConfig().getString("Effect.Snowball")
									.contains("Void_Fog")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.VOID_FOG, 1);
							}
							// Last of the effect checks. All of them run each time, so a string
							// naming several effects plays every one of them at the projectile's
							// location in the same tick.
							if (getConfig().getString("Effect.Snowball")
									.contains("Waterdrip")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.WATERDRIP, 1);
							}
						}
					}
			}
		}, 0L, 1L);

		// Same per-tick trail loop and effect matching as the snowball task, reading the egg
		// list and Effect.Egg.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			// Runs with the same timing as the snowball task, so eggs and snowballs are drawn in
			// the same ticks.
			public void run() {
				// An egg leaves this list in onLandEgg, so its trail stops on the tick it lands.
				for (Projectile projectiles : Main.egg)
					for (Player online : Bukkit.getServer().getOnlinePlayers()) {
						if (Main.state.containsValue("Enabled")) {
							if (getConfig().getString("Effect.Egg")
									.matches(".*\\bMagic\\b.*")) {
								projectiles
										.getLocation()
										.getWorld()
										.playEffect(
												projectiles.getLocation(),
												Effect.WITCH_MAGIC, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Green_Sparkle")) {
								projectiles
										.getLocation()
										.getWorld()
										.playEffect(
												projectiles.getLocation(),
												Effect.HAPPY_VILLAGER, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Color_Dust")) {
								projectiles
										.getLocation()
										.getWorld()
										.playEffect(
												projectiles.getLocation(),
												Effect.COLOURED_DUST, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.matches(".*\\bCrit\\b.*")) {
								projectiles.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.CRIT, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Sparks")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.FIREWORKS_SPARK, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Flame")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.FLAME, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Glyph")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.FLYING_GLYPH, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Heart")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.HEART, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.matches(".*\\bSpell\\b.*")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.INSTANT_SPELL, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Small_Smoke")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SMALL_SMOKE, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.matches(".*\\bSmoke\\b.*")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SMOKE, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Large_Smoke")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.LARGE_SMOKE, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Lava_Pop")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.LAVA_POP, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Lavadrip")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.LAVADRIP, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Magic_Crit")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.MAGIC_CRIT, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Note")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.NOTE, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Smoke_2")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.PARTICLE_SMOKE, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Portal")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.PORTAL, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Potion_Splash")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.POTION_SWIRL, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Slime")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SLIME, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.matches(".*\\bSnow\\b.*")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SNOW_SHOVEL, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Snowball_Break")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SNOWBALL_BREAK, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Spell_Swirl")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SPELL, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.matches(".*\\bSplash\\b.*")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SPLASH, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Tile_Break")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.TILE_BREAK, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Tile_Dust")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.TILE_DUST, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Angry_Villager")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.VILLAGER_THUNDERCLOUD, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Void_Fog")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.VOID_FOG, 1);
							}
							if (getConfig().getString("Effect.Egg")
									.contains("Waterdrip")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.WATERDRIP, 1);
							}
						}
					}
			}
		}, 0L, 1L);

		// Same per-tick trail loop and effect matching as the snowball task, reading the arrow
		// list and Effect.Arrow.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			// Runs with the same timing as the other two tasks.
			public void run() {
				// Arrows leave this list on impact, when onLandArrow also deletes the entity, so
				// no trail is drawn for an arrow stuck in a block.
				for (Projectile projectiles : Main.arrow)
					for (Player online : Bukkit.getServer().getOnlinePlayers()) {
						// The config string is fetched again for each effect check, for every
						// arrow and online player.
						if (Main.state.containsValue("Enabled")) {
							if (getConfig().getString("Effect.Arrow")
									.matches(".*\\bMagic\\b.*")) {
								projectiles
										.getLocation()
										.getWorld()
										.playEffect(
												projectiles.getLocation(),
												Effect.WITCH_MAGIC, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Green_Sparkle")) {
								projectiles
										.getLocation()
										.getWorld()
										.playEffect(
												projectiles.getLocation(),
												Effect.HAPPY_VILLAGER, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Color_Dust")) {
								projectiles
										.getLocation()
										.getWorld()
										.playEffect(
												projectiles.getLocation(),
												Effect.COLOURED_DUST, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.matches(".*\\bCrit\\b.*")) {
								projectiles.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.CRIT, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Sparks")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.FIREWORKS_SPARK, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Flame")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.FLAME, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Glyph")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.FLYING_GLYPH, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Heart")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.HEART, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.matches(".*\\bSpell\\b.*")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.INSTANT_SPELL, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Small_Smoke")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SMALL_SMOKE, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.matches(".*\\bSmoke\\b.*")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SMOKE, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Large_Smoke")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.LARGE_SMOKE, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Lava_Pop")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.LAVA_POP, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Lavadrip")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.LAVADRIP, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Magic_Crit")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.MAGIC_CRIT, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Note")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.NOTE, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Smoke_2")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.PARTICLE_SMOKE, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Portal")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.PORTAL, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Potion_Splash")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.POTION_SWIRL, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Slime")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SLIME, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.matches(".*\\bSnow\\b.*")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SNOW_SHOVEL, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Snowball_Break")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SNOWBALL_BREAK, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Spell_Swirl")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SPELL, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.matches(".*\\bSplash\\b.*")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.SPLASH, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Tile_Break")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.TILE_BREAK, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Tile_Dust")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.TILE_DUST, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Angry_Villager")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.VILLAGER_THUNDERCLOUD, 1);
							}
							if (getConfig().getString("Effect.Arrow")
									.contains("Void_Fog")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.VOID_FOG, 1);
							}
							// Final check for arrows; as in the other tasks, names the checks do
							// not know are ignored, and a string with no known name draws no
							// trail.
							if (getConfig().getString("Effect.Arrow")
									.contains("Waterdrip")) {
								projectiles
								.getLocation()
								.getWorld()
								.playEffect(
										projectiles.getLocation(),
										Effect.WATERDRIP, 1);
							}
						}
					}
			}
		}, 0L, 1L);

	}

}
