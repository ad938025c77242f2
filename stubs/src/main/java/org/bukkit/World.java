// Stand-in for the Bukkit server API: a world that keeps blocks by position, entities and a
// record of the effects played in it, and sets off primed TNT.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;

public class World {
	/** An effect played with playEffect: where, which, and its data. */
	public static class PlayedEffect {
		public final Location location;
		public final Effect effect;
		public final Object data;

		PlayedEffect(Location location, Effect effect, Object data) {
			this.location = location;
			this.effect = effect;
			this.data = data;
		}

		@Override
		public String toString() {
			return effect + " at " + location;
		}
	}

	private final Map<String, Block> blocks = new LinkedHashMap<>();
	private final List<Entity> entities = new ArrayList<>();
	private final List<PlayedEffect> playedEffects = new ArrayList<>();

	World() {
	}

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(this, x, y, z));
	}

	public int getBlockCount() {
		int count = 0;
		for (Block block : blocks.values())
			if (block.getType() != Material.AIR)
				count++;
		return count;
	}

	public List<Entity> getEntities() {
		return entities;
	}

	/**
	 * Only these four types spawn here and any other throws, unlike Bukkit, which spawns any
	 * spawnable type.
	 */
	public Entity spawnEntity(Location location, EntityType type) {
		Entity entity;
		switch (type) {
		case ARROW:
			entity = new Arrow(location);
			break;
		case SNOWBALL:
			entity = new Snowball(location);
			break;
		case EGG:
			entity = new Egg(location);
			break;
		case PRIMED_TNT:
			entity = new TNTPrimed(location);
			break;
		default:
			throw new IllegalArgumentException("Cannot spawn " + type);
		}
		entities.add(entity);
		Bukkit.getPluginManager().callEvent(new EntitySpawnEvent(entity));
		return entity;
	}

	/**
	 * Only records the effect, unlike Bukkit, which shows it to nearby players.
	 */
	public void playEffect(Location location, Effect effect, Object data) {
		playedEffects.add(new PlayedEffect(location, effect, data));
	}

	public List<PlayedEffect> getPlayedEffects() {
		return playedEffects;
	}

	void tick() {
		for (Entity entity : new ArrayList<>(entities)) {
			if (entity instanceof TNTPrimed) {
				TNTPrimed tnt = (TNTPrimed) entity;
				if (tnt.getFuseTicks() <= 0)
					explode(tnt);
				else
					tnt.setFuseTicks(tnt.getFuseTicks() - 1);
			}
		}
	}

	/** Blocks still in the explode event's list after its listeners become air. */
	private void explode(TNTPrimed tnt) {
		// No cancellation of either event is checked, and every non-air block within the radius
		// breaks, unlike Bukkit, where a cancelled prime stops the blast and block resistance
		// counts.
		ExplosionPrimeEvent prime = new ExplosionPrimeEvent(tnt, 4);
		Bukkit.getPluginManager().callEvent(prime);
		List<Block> broken = new ArrayList<>();
		for (Block block : blocks.values())
			if (block.getType() != Material.AIR
					&& block.getLocation().distance(tnt.getLocation()) <= prime.getRadius())
				broken.add(block);
		EntityExplodeEvent event = new EntityExplodeEvent(tnt, broken);
		Bukkit.getPluginManager().callEvent(event);
		for (Block block : event.blockList())
			block.setType(Material.AIR);
		tnt.remove();
	}
}
