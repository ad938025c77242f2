/*
 * Plays particle effects along the flight of arrows, snowballs and eggs shot by permitted players,
 * draws a rotating particle ring around permitted players, turns projectile hits into instant TNT
 * blasts, and rebuilds blocks destroyed by any entity explosion one at a time. Launch handlers add
 * projectiles to three shared static lists. Repeating one-tick tasks started in onEnable read
 * those lists and play the effects named in the config. Hit handlers take projectiles back out of
 * the lists and the world. The state and ring maps are toggled from a nine-slot menu opened by the
 * pf command: state gates projectile effects and hit explosions, and ring gates the particle ring.
 */
package me.IxvoNor.PG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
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
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Acts both as the plugin entry point and as the only event listener; registerEvents hands this
 * same instance to the plugin manager as listener and as owning plugin.
 */
public class Main extends JavaPlugin implements Listener{

	/**
	 * Assigned at the start of onEnable, before any task is scheduled, and stays null until then;
	 * the tasks reach the tracking lists through getInstance.
	 */
	private static Main plugin;
	public static Main getInstance(){
		return plugin;
	}
	
	/**
	 * Built once in onEnable and opened for every player who runs the command, so all players see
	 * and click the same inventory object.
	 */
	private Inventory select;
	/**
	 * Projectiles in flight that should get arrow effects. onLaunchArrow fills it, the arrow task
	 * reads it every tick, and onLandArrow removes each entry on impact; the snowball and egg
	 * lists follow the same pattern. Events and sync tasks all run on the server main thread, so
	 * an effect loop never runs while a handler changes its list.
	 */
	public static ArrayList<Projectile> arrow = new ArrayList<>();
	public static ArrayList<Projectile> snowball = new ArrayList<>();
	public static ArrayList<Projectile> egg = new ArrayList<>();
	/**
	 * Each map holds one entry whose value is "Enabled" or "Disabled". Callers test it with
	 * containsValue, so the key only matters for put, which replaces that single entry instead of
	 * adding a second one.
	 */
	public static HashMap<String, String> state = new HashMap<>();
	public static HashMap<String, String> ring = new HashMap<>();
	
	/**
	 * Builds a menu icon: the damage value is narrowed to a short and used as the item data value,
	 * and the lore string becomes a single lore line.
	 */
	private ItemStack createItem(final Material material, final int amount, final int damage, final String displayname, final String lore) {
		ItemStack item = new ItemStack(material, amount, (short) damage);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(displayname);
		meta.setLore(Arrays.asList(lore));
		item.setItemMeta(meta);
		return item;
   }
	
	/**
	 * Runs on plugin enable. It registers the listeners, writes the default config if none exists,
	 * builds the menu and resets both toggles. It then starts seven repeating tasks, each running
	 * every tick from the first tick on.
	 */
	public void onEnable(){
		plugin = this;
		registerEvents();
		saveDefaultConfig();
		
		// The title set here is the only thing onClick uses to recognise this menu, so it must
		// stay identical to the string compared there.
		select = Bukkit.createInventory(null, 9, ChatColor.GREEN + "ProjectileEffects Options:");
		// Slots 0 and 8 toggle projectile effects and slots 3 and 5 toggle the ring; onClick
		// dispatches on the display names given here, not on slot numbers.
		select.setItem(0, createItem(Material.EMERALD, 1, 0, ChatColor.GREEN + "Enable ProjectileEffects", ChatColor.GOLD + "Enables the ProjectileEffect plugin!"));
		select.setItem(8, createItem(Material.REDSTONE, 1, 0, ChatColor.RED + "Disable ProjectileEffects", ChatColor.GOLD + "Disables the ProjectileEffect plugin!"));
		select.setItem(5, createItem(Material.BLAZE_POWDER, 1, 0, ChatColor.RED + "Disable The Ring", ChatColor.GOLD + "Disable particle ring!"));
		select.setItem(3, createItem(Material.BLAZE_ROD, 1, 0, ChatColor.GREEN + "Enable The Ring", ChatColor.GOLD + "Enable particle ring!"));
		// Both toggles are reset on every enable, so after a reload projectile effects are on and
		// the ring is off, whatever was chosen before.
		state.put("State", "Enabled"); 
		ring.put("Ring", "Disabled"); 
		
		//--- Snowball effects ---//
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
			// Every tick, plays the effects named in Effect.Snowball at the current location of
			// each tracked snowball.
			public void run(){
				for(Projectile projectiles : getInstance().snowball){
					// The effect calls sit inside the loop over online players, so each matching
					// effect plays once per online player. With three players online it plays
					// three times per snowball per tick; with nobody online it does not play at
					// all.
					for(Player online : Bukkit.getOnlinePlayers()){
						// While projectile effects are disabled, snowballs stay in the list and
						// only the particles stop.
						if(state.containsValue("Enabled")){
							// The config value is one string that may name several effects, and
							// each name is tested on its own, so any number of effects can play
							// together. Names that also occur inside longer names use a
							// word-boundary regex. Underscore counts as a word character, so
							// "Magic_Crit" does not match \bMagic\b, while "Magic, Flame" does.
							// The other names use contains and fire wherever that text appears.
							if(getConfig().getString("Effect.Snowball").matches(".*\\bMagic\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.WITCH_MAGIC, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Green_Sparkle")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.HAPPY_VILLAGER, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Color_Dust")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.COLOURED_DUST, 1);
							}
							// The boundary keeps "Magic_Crit" from also triggering the plain crit
							// effect.
							if(getConfig().getString("Effect.Snowball").matches(".*\\bCrit\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.CRIT, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Sparks")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.FIREWORKS_SPARK, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Flame")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.FLAME, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Glyph")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.FLYING_GLYPH, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Heart")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.HEART, 1);
							}
							// The boundary keeps "Spell_Swirl" from also triggering this effect.
							if(getConfig().getString("Effect.Snowball").matches(".*\\bSpell\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.INSTANT_SPELL, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Small_Smoke")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SMALL_SMOKE, 1);
							}
							// The boundary keeps "Small_Smoke", "Large_Smoke" and "Smoke_2" from
							// also triggering plain smoke. The reverse cannot happen either,
							// because those three use contains and "Smoke" alone contains none of
							// them.
							if(getConfig().getString("Effect.Snowball").matches(".*\\bSmoke\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SMOKE, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Large_Smoke")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.LARGE_SMOKE, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Lava_Pop")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.LAVA_POP, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Lavadrip")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.LAVADRIP, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Magic_Crit")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.MAGIC_CRIT, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Note")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.NOTE, 1);
							}
							// Because of the boundary on plain Smoke, "Smoke_2" triggers only this
							// particle smoke effect.
							if(getConfig().getString("Effect.Snowball").contains("Smoke_2")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.PARTICLE_SMOKE, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Portal")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.PORTAL, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Potion_Splash")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.POTION_SWIRL, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Slime")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SLIME, 1);
							}
							// The boundary keeps "Snowball_Break" from also triggering the snow
							// effect, since the letter after "Snow" leaves no boundary there.
							if(getConfig().getString("Effect.Snowball").matches(".*\\bSnow\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SNOW_SHOVEL, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Snowball_Break")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SNOWBALL_BREAK, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Spell_Swirl")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SPELL, 1);
							}
							// The boundary keeps "Potion_Splash" from also triggering the splash
							// effect.
							if(getConfig().getString("Effect.Snowball").matches(".*\\bSplash\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SPLASH, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Tile_Break")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.TILE_BREAK, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Tile_Dust")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.TILE_DUST, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Angry_Villager")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.VILLAGER_THUNDERCLOUD, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Void_Fog")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.VOID_FOG, 1);
							}
							if(getConfig().getString("Effect.Snowball").contains("Waterdrip")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.WATERDRIP, 1);
							}
						}
					}
				}
			}
		}, 0L, 1L);
		
		//--- Egg effects ---//
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
			// Same per-tick loop as the snowball task, driven by Effect.Egg and the egg list. The
			// same name-matching rules and the same repetition per online player apply.
			public void run(){
				for(Projectile projectiles : getInstance().egg){
					for(Player online : Bukkit.getOnlinePlayers()){
						if(state.containsValue("Enabled")){
							if(getConfig().getString("Effect.Egg").matches(".*\\bMagic\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.WITCH_MAGIC, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Green_Sparkle")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.HAPPY_VILLAGER, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Color_Dust")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.COLOURED_DUST, 1);
							}
							if(getConfig().getString("Effect.Egg").matches(".*\\bCrit\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.CRIT, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Sparks")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.FIREWORKS_SPARK, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Flame")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.FLAME, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Glyph")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.FLYING_GLYPH, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Heart")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.HEART, 1);
							}
							if(getConfig().getString("Effect.Egg").matches(".*\\bSpell\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.INSTANT_SPELL, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Small_Smoke")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SMALL_SMOKE, 1);
							}
							if(getConfig().getString("Effect.Egg").matches(".*\\bSmoke\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SMOKE, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Large_Smoke")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.LARGE_SMOKE, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Lava_Pop")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.LAVA_POP, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Lavadrip")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.LAVADRIP, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Magic_Crit")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.MAGIC_CRIT, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Note")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.NOTE, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Smoke_2")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.PARTICLE_SMOKE, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Portal")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.PORTAL, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Potion_Splash")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.POTION_SWIRL, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Slime")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SLIME, 1);
							}
							if(getConfig().getString("Effect.Egg").matches(".*\\bSnow\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SNOW_SHOVEL, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Snowball_Break")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SNOWBALL_BREAK, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Spell_Swirl")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SPELL, 1);
							}
							if(getConfig().getString("Effect.Egg").matches(".*\\bSplash\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SPLASH, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Tile_Break")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.TILE_BREAK, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Tile_Dust")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.TILE_DUST, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Angry_Villager")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.VILLAGER_THUNDERCLOUD, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Void_Fog")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.VOID_FOG, 1);
							}
							if(getConfig().getString("Effect.Egg").contains("Waterdrip")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.WATERDRIP, 1);
							}
						}
					}
				}
			}
		}, 0L, 1L);
		
		//--- Arrow effects ---//
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
			// Same per-tick loop again, driven by Effect.Arrow and the arrow list.
			public void run(){
				for(Projectile projectiles : getInstance().arrow){
					for(Player online : Bukkit.getOnlinePlayers()){
						if(state.containsValue("Enabled")){
							if(getConfig().getString("Effect.Arrow").matches(".*\\bMagic\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.WITCH_MAGIC, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Green_Sparkle")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.HAPPY_VILLAGER, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Color_Dust")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.COLOURED_DUST, 1);
							}
							if(getConfig().getString("Effect.Arrow").matches(".*\\bCrit\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.CRIT, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Sparks")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.FIREWORKS_SPARK, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Flame")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.FLAME, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Glyph")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.FLYING_GLYPH, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Heart")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.HEART, 1);
							}
							if(getConfig().getString("Effect.Arrow").matches(".*\\bSpell\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.INSTANT_SPELL, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Small_Smoke")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SMALL_SMOKE, 1);
							}
							if(getConfig().getString("Effect.Arrow").matches(".*\\bSmoke\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SMOKE, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Large_Smoke")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.LARGE_SMOKE, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Lava_Pop")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.LAVA_POP, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Lavadrip")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.LAVADRIP, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Magic_Crit")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.MAGIC_CRIT, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Note")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.NOTE, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Smoke_2")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.PARTICLE_SMOKE, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Portal")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.PORTAL, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Potion_Splash")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.POTION_SWIRL, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Slime")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SLIME, 1);
							}
							if(getConfig().getString("Effect.Arrow").matches(".*\\bSnow\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SNOW_SHOVEL, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Snowball_Break")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SNOWBALL_BREAK, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Spell_Swirl")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SPELL, 1);
							}
							if(getConfig().getString("Effect.Arrow").matches(".*\\bSplash\\b.*")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.SPLASH, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Tile_Break")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.TILE_BREAK, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Tile_Dust")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.TILE_DUST, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Angry_Villager")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.VILLAGER_THUNDERCLOUD, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Void_Fog")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.VOID_FOG, 1);
							}
							if(getConfig().getString("Effect.Arrow").contains("Waterdrip")){
								projectiles.getLocation().getWorld().playEffect(projectiles.getLocation(), Effect.WATERDRIP, 1);
							}
						}
					}
				}
			}
		}, 0L, 1L);
		
		//--- Re-queue tracked projectiles ---//
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
			// Every tick, moves each tracked arrow to the end of the list, one by one in the
			// current order.
			public void run(){
				// Iterating over a copy lets the loop remove from and append to the live list
				// without a ConcurrentModificationException. Because elements are moved in their
				// existing order, [a, b, c] becomes [b, c, a], then [c, a, b], then [a, b, c], so
				// the order after a pass matches the order before it.
				for(Projectile p : new ArrayList<>(getInstance().arrow)){
					getInstance().arrow.remove(p);
					getInstance().arrow.add(p);
				}
			}
		}, 0, 1);
		
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
			public void run(){
				// Same reordering pass for the snowball list.
				for(Projectile p : new ArrayList<>(getInstance().snowball)){
					getInstance().snowball.remove(p);
					getInstance().snowball.add(p);
				}
			}
		}, 0, 1);
		
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
			public void run(){
				// Same reordering pass for the egg list.
				for(Projectile p : new ArrayList<>(getInstance().egg)){
					getInstance().egg.remove(p);
					getInstance().egg.add(p);
				}
			}
		}, 0, 1);
		
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
			// Every tick, draws one step of the ring for each online player who has pf.gadget.ring
			// while the ring toggle is enabled.
			public void run(){
				// ringAngle is a single field shared by all players, so its value at the start of
				// the tick is saved and restored before each player. Without that reset, the
				// second player's point would be drawn further round than the first's.
				double start = ringAngle, next = ringAngle;
				for(Player p : Bukkit.getOnlinePlayers()){
					if(p.hasPermission("pf.gadget.ring") && ring.containsValue("Enabled")){
						ringAngle = start;
						makeCircle(p.getLocation(), 1);
						// The advance made by makeCircle depends only on the config and the
						// starting angle, not on the player, so keeping the last result is enough.
						next = ringAngle;
					}
				}
				// Written back once per tick. With no qualifying player, next still equals start
				// and the ring does not move; otherwise the angle advances exactly as far as one
				// makeCircle call moved it.
				ringAngle = next;
				}
			}, 0, 1);

	}
	
	// Current angle of the particle ring in degrees
	private double ringAngle = 0.0;
	/**
	 * Plays the configured ring effects at one point on a horizontal circle of radius r blocks
	 * around loc, and advances ringAngle by 7.5 degrees for every effect that matched. With one
	 * effect configured, a full turn takes 48 calls (360 / 7.5). With two, both play at the same
	 * point and the angle moves 15 degrees per call, so a turn takes 24 calls. If nothing matches,
	 * no particle plays and the angle stays where it is.
	 */
	public void makeCircle(Location loc, Integer r){
	    double y = loc.getY();
	    // Once the angle reaches 360 or more, this call only resets it to zero and draws nothing,
	    // so each turn has one tick without a particle. With one effect, the point at 352.5 is
	    // drawn and the angle becomes 360.0; the next call resets it to 0.0, and the call after
	    // that draws at 0 degrees.
	    if(ringAngle < 360){
	    // Converts degrees to radians for Math.cos and Math.sin. At 0 degrees the point lies r
	    // blocks along +x from the centre, and at 90 degrees r blocks along +z.
	    double angle = ringAngle*Math.PI / 180;
	    double x = loc.getX() + r * Math.cos(angle);
	    double z = loc.getZ() + r * Math.sin(angle);
	    // y+1 lifts the point one block above the given location, which for a player is one block
	    // above the feet.
	    Location loc2 = new Location(loc.getWorld(), x , y+1, z);
	    // Unlike the projectile tasks, the ring tests the full "Witch_Magic" name with contains,
	    // so a bare "Magic" does not draw this effect here.
	    if(getConfig().getString("Effect.TheRing").contains("Witch_Magic")){
			loc.getWorld().playEffect(loc2, Effect.WITCH_MAGIC, 1);
		    // Every matching effect adds its own step to the shared angle, which is why the
		    // distance moved per call grows with the number of names the config lists.
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Green_Sparkle")){
			loc.getWorld().playEffect(loc2, Effect.HAPPY_VILLAGER, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Color_Dust")){
			loc.getWorld().playEffect(loc2, Effect.COLOURED_DUST, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").matches(".*\\bCrit\\b.*")){
			loc.getWorld().playEffect(loc2, Effect.CRIT, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Sparks")){
			loc.getWorld().playEffect(loc2, Effect.FIREWORKS_SPARK, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Flame")){
			loc.getWorld().playEffect(loc2, Effect.FLAME, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Glyph")){
			loc.getWorld().playEffect(loc2, Effect.FLYING_GLYPH, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Heart")){
			loc.getWorld().playEffect(loc2, Effect.HEART, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").matches(".*\\bSpell\\b.*")){
			loc.getWorld().playEffect(loc2, Effect.INSTANT_SPELL, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Small_Smoke")){
			loc.getWorld().playEffect(loc2, Effect.SMALL_SMOKE, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").matches(".*\\bSmoke\\b.*")){
			loc.getWorld().playEffect(loc2, Effect.SMOKE, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Large_Smoke")){
			loc.getWorld().playEffect(loc2, Effect.LARGE_SMOKE, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Lava_Pop")){
			loc.getWorld().playEffect(loc2, Effect.LAVA_POP, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Lavadrip")){
			loc.getWorld().playEffect(loc2, Effect.LAVADRIP, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Magic_Crit")){
			loc.getWorld().playEffect(loc2, Effect.MAGIC_CRIT, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Note")){
			loc.getWorld().playEffect(loc2, Effect.NOTE, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Smoke_2")){
			loc.getWorld().playEffect(loc2, Effect.PARTICLE_SMOKE, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Portal")){
			loc.getWorld().playEffect(loc2, Effect.PORTAL, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Potion_Splash")){
			loc.getWorld().playEffect(loc2, Effect.POTION_SWIRL, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Slime")){
			loc.getWorld().playEffect(loc2, Effect.SLIME, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").matches(".*\\bSnow\\b.*")){
			loc.getWorld().playEffect(loc2, Effect.SNOW_SHOVEL, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Snowball_Break")){
			loc.getWorld().playEffect(loc2, Effect.SNOWBALL_BREAK, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Spell_Swirl")){
			loc.getWorld().playEffect(loc2, Effect.SPELL, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").matches(".*\\bSplash\\b.*")){
			loc.getWorld().playEffect(loc2, Effect.SPLASH, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Tile_Break")){
			loc.getWorld().playEffect(loc2, Effect.TILE_BREAK, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Tile_Dust")){
			loc.getWorld().playEffect(loc2, Effect.TILE_DUST, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Angry_Villager")){
			loc.getWorld().playEffect(loc2, Effect.VILLAGER_THUNDERCLOUD, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Void_Fog")){
			loc.getWorld().playEffect(loc2, Effect.VOID_FOG, 1);
		    ringAngle += 7.5;
		}
	    if(getConfig().getString("Effect.TheRing").contains("Waterdrip")){
			loc.getWorld().playEffect(loc2, Effect.WATERDRIP, 1);
		    ringAngle += 7.5;
		}
	    }else{
	    	ringAngle = 0.0D;
	    }
	}

	/**
	 * Opens the shared menu when a player runs pf. It returns false for non-player senders and for
	 * any other command name; Bukkit answers a false result with the command's usage message.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if(!(sender instanceof Player)) return false;
        Player p = (Player) sender;
        // Command names are compared case-insensitively.
        if(cmd.getName().equalsIgnoreCase("pf")){
        	p.openInventory(select);
        	return true;
        }
		return false;
	}
	
	/**
	 * Handles clicks in the options menu. It recognises the menu by its title, blocks every click
	 * so the icons cannot be taken, flips the state or ring entry according to the clicked icon's
	 * display name, and tells the player the result.
	 */
	@EventHandler
	public void onClick(InventoryClickEvent e){
		ItemStack item = e.getCurrentItem();
		if(e.getInventory().getName().equals(ChatColor.GREEN + "ProjectileEffects Options:")){
			// Cancelled before the item checks, so clicks on empty slots in this menu are blocked
			// as well.
			e.setCancelled(true);
			// Slots with no item, no meta or no custom name stop here after the cancel.
			if(item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) return;
			if(item.getItemMeta().getDisplayName().equals(ChatColor.GREEN + "Enable ProjectileEffects")){
				Player p = (Player) e.getWhoClicked();
				// Each toggle checks the current value first, so a click that would change nothing
				// only sends an "already" message.
				if(state.containsValue("Disabled")){
					state.put("State", "Enabled"); 
					p.sendMessage(ChatColor.GREEN + "ProjectileEffects enabled!");
				}
				else{
					p.sendMessage(ChatColor.RED + "Plugin already enabled!");
				}
			}
			// The four display names differ, so at most one of these four branches runs per click.
			if(item.getItemMeta().getDisplayName().equals(ChatColor.RED + "Disable ProjectileEffects")){
				Player p = (Player) e.getWhoClicked();
				if(state.containsValue("Enabled")){
					state.put("State", "Disabled"); 
					p.sendMessage(ChatColor.GREEN + "ProjectileEffects disabled!");
				}
				else{
					p.sendMessage(ChatColor.RED + "Plugin already disabled!");
				}
			}
			if(item.getItemMeta().getDisplayName().equals(ChatColor.RED + "Disable The Ring")){
				Player p = (Player) e.getWhoClicked();
				if(ring.containsValue("Enabled")){
					ring.put("Ring", "Disabled"); 
					p.sendMessage(ChatColor.GREEN + "The Ring had been disabled!");
				}
				else{
					p.sendMessage(ChatColor.RED + "The Ring is already disabled!");
				}
			}
			if(item.getItemMeta().getDisplayName().equals(ChatColor.GREEN + "Enable The Ring")){
				Player p = (Player) e.getWhoClicked();
				if(ring.containsValue("Disabled")){
					ring.put("Ring", "Enabled"); 
					p.sendMessage(ChatColor.GREEN + "The Ring has been enabled!");
				}
				else{
					p.sendMessage(ChatColor.RED + "The Ring is already enabled!");
				}
			}
		}
	}
	
	private void registerEvents(){
		PluginManager pm = Bukkit.getPluginManager();
	    pm.registerEvents(this, this);
	}
	
	//--- Regen explosions ---//
	
	public void regen(final List<BlockState> blocks, final boolean effect, int speed) {
		// Restores the saved block states one per run, every speed ticks after a first delay of
		// speed ticks, optionally with each block's step sound, and then stops. With three blocks
		// and speed 2, blocks 0, 1 and 2 come back on ticks 2, 4 and 6. On tick 8 the final run
		// applies all three again, clears the list and cancels.
		new BukkitRunnable() {

			// Index of the last restored block; -1 means none restored yet.
			int i = -1;

			public void run() {
				// True on the run after the last block was restored. It is also true on the very
				// first run for an empty list, since size - 1 is then -1, so an empty list just
				// cancels.
				if (i == blocks.size() - 1) {
					// The final pass sets every block again from its snapshot, so a block changed
					// after its own restore is put back once more.
					for (BlockState bs : blocks) {
						bs.getBlock().setType(bs.getType());
						bs.getBlock().setData(bs.getRawData());
					}
					// Clears the caller's list; explode creates a new list for every explosion, so
					// no other restore job shares it.
					blocks.clear();
					this.cancel();
					return;
				}
				i++;
				BlockState bs = blocks.get(i);
				bs.getBlock().setType(bs.getType());
				bs.getBlock().setData(bs.getRawData());
				// The step effect is given the block's material, so the particles and sound match
				// the block just restored.
				if (effect) {
					bs.getBlock()
							.getWorld()
							.playEffect(bs.getLocation(), Effect.STEP_SOUND,
									bs.getBlock().getType());
				}
			}
		}.runTaskTimer(this, speed, speed);
	}

	/**
	 * Handles every entity explosion, including TNT placed by players and TNT spawned by the hit
	 * handlers. It removes the affected blocks itself, remembers them and schedules their
	 * restoration.
	 */
	@EventHandler
	public void explode(EntityExplodeEvent e) {
		// With no blocks affected, no timer is started.
		if (e.blockList().isEmpty()) {
			return;
		}
		// Snapshots are taken before each block is set to air, so type and data can be restored
		// exactly later.
		final List<BlockState> blocks = new ArrayList<>();
		for (Block b : e.blockList()) {
			// Air blocks are skipped since there is nothing to rebuild.
			if(b.getType() != Material.AIR){
				if (!blocks.contains(b.getState())) {
					blocks.add(b.getState());
					// Setting the block to air here, together with clearing the event's block list
					// below, means the explosion itself breaks and drops nothing; only the
					// snapshots keep the original blocks.
					b.setType(Material.AIR);
				}
			}
		}
		// Waits before regeneration starts. The timer first runs on tick 1 and counts i from 17
		// down to 0 over 17 runs, so regen is called on the 18th run at tick 18, and the first
		// block returns two ticks later at tick 20.
		new BukkitRunnable() {

			int i = 17;

			public void run() {
				if (i > 0) {
					i--;
				} else {
					// The third argument is the speed, so one block returns every two ticks, and
					// true plays each block's step sound as it comes back.
					regen(blocks, true, 2);
					this.cancel();
				}
			}

		}.runTaskTimer(this, 1, 1);
		// Emptied only after the snapshot loop above, because clearing it earlier would leave
		// nothing to copy.
		e.blockList().clear();
	}
	
	//--- Normal explosions ---//

	@EventHandler
    public void onProjectileHitArrow(ProjectileHitEvent event) {
		// Turns an arrow hit into an instant TNT explosion when Effect.Arrow contains "Explosion",
		// the shooter is a player with pf.explosion and projectile effects are enabled. Shooters
		// that are not players never trigger it, and tracking in the arrow list is not required.
		if(getConfig().getString("Effect.Arrow").contains("Explosion")){
	        ProjectileSource p = event.getEntity().getShooter();
	        if(p instanceof Player){
	        	if(((Player) p).hasPermission("pf.explosion") && state.containsValue("Enabled")){
	        		 Projectile projectile = event.getEntity();
		        	 if (projectile instanceof Arrow) {
			                // A fuse of zero sets the TNT off without delay. Its priming runs
			                // onEntityExplode, which sets the radius, and its blast runs explode,
			                // which rebuilds what it breaks.
			                TNTPrimed tnt = (TNTPrimed) projectile.getWorld().spawnEntity(projectile.getLocation(), EntityType.PRIMED_TNT);
			                tnt.setFuseTicks(0);
			         }
	        	}
	        }
		}
    }
	
	@EventHandler
    public void onProjectileHitSnowball(ProjectileHitEvent event) {
		// Every hit event reaches all six hit handlers, so each one filters by projectile type.
		// This one applies the arrow rule to snowballs and Effect.Snowball.
		if(getConfig().getString("Effect.Snowball").contains("Explosion")){
	        ProjectileSource p = event.getEntity().getShooter();
	        if(p instanceof Player){
	        	if (((Player) p).hasPermission("pf.explosion") && state.containsValue("Enabled")) {
	        		 Projectile projectile = event.getEntity();
		        	  if (projectile instanceof Snowball) {
			                TNTPrimed tnt = (TNTPrimed) projectile.getWorld().spawnEntity(projectile.getLocation(), EntityType.PRIMED_TNT);
			                tnt.setFuseTicks(0);
		        	  }
	        	}
	        }
		}
    }
	
	@EventHandler
	public void onProjectileHitEgg(ProjectileHitEvent event){
		// Same rule for eggs and Effect.Egg.
		if(getConfig().getString("Effect.Egg").contains("Explosion")){
	        ProjectileSource p = event.getEntity().getShooter();
	        if(p instanceof Player){
	        	if (((Player) p).hasPermission("pf.explosion") && state.containsValue("Enabled")) {
		       		 Projectile projectile = event.getEntity();
			         if (projectile instanceof Egg) {
		                TNTPrimed tnt = (TNTPrimed) projectile.getWorld().spawnEntity(projectile.getLocation(), EntityType.PRIMED_TNT);
		                tnt.setFuseTicks(0);
			         }
	        	}
	        }
		}
	}
	
	@EventHandler
	public void onEntityExplode(ExplosionPrimeEvent event) {
		// Applies to every primed TNT, not only TNT spawned on projectile hits, and takes the
		// blast radius from the ExplosionRadius config value.
		if (event.getEntity().getType() == EntityType.PRIMED_TNT) {
		      event.setRadius(getConfig().getInt("ExplosionRadius"));
		    }
	}
	
	//--- Delete effect when arrow & snowball & egg lands ---//
	
	@EventHandler
	public void onLandArrow(ProjectileHitEvent e){
		// Stops arrow effects on impact: it drops the arrow from the tracking list and removes the
		// entity, so hit arrows do not stay in the world. It runs for every arrow, tracked or not;
		// removing an arrow the list does not hold leaves the list unchanged.
		if(e.getEntity() instanceof Arrow){
			arrow.remove(e.getEntity());
			e.getEntity().remove();
		}
	}
	
	@EventHandler
	public void onLandSnowball(ProjectileHitEvent e){
		// Same clean-up for snowballs.
		if(e.getEntity() instanceof Snowball){
			snowball.remove(e.getEntity());
			e.getEntity().remove();
		}
	}
	
	@EventHandler
	public void onLandEgg(ProjectileHitEvent e){
		// Same clean-up for eggs.
		if(e.getEntity() instanceof Egg){
			egg.remove(e.getEntity());
			e.getEntity().remove();
		}
	}
	
	//--- Add effects ---//
	
	@EventHandler
	public void onLaunchArrow(ProjectileLaunchEvent e){
		// Only arrows shot by a player with pf.gadget.arrow are tracked, so only those get
		// particles. Hit explosions check pf.explosion and do not depend on this list.
		ProjectileSource p = e.getEntity().getShooter();
		if(p instanceof Player){
			if(e.getEntity() instanceof Arrow && ((Player) p).hasPermission("pf.gadget.arrow")){
				arrow.add(e.getEntity());
			}
		}
	}
	
	@EventHandler
	public void onLaunchSnowball(ProjectileLaunchEvent e){
		// Same tracking rule for snowballs, using pf.gadget.snowball.
		ProjectileSource p = e.getEntity().getShooter();
		if(p instanceof Player){
			if(e.getEntity() instanceof Snowball && ((Player) p).hasPermission("pf.gadget.snowball")){
				snowball.add(e.getEntity());
			}
		}
	}
	
	
	@EventHandler
	public void onLaunchEgg(ProjectileLaunchEvent e){
		// Same tracking rule for eggs, using pf.gadget.egg.
		ProjectileSource p = e.getEntity().getShooter();
		if(p instanceof Player){
			if(e.getEntity() instanceof Egg && ((Player) p).hasPermission("pf.gadget.egg")){
				egg.add(e.getEntity());
			}
		}
	}
}
