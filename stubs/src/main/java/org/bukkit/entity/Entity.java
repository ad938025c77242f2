// Stand-in for the Bukkit server API: a thing in a world; a removed one keeps its location.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	private final EntityType type;
	private final Location location;

	public Entity(EntityType type, Location location) {
		this.type = type;
		this.location = location;
	}

	public EntityType getType() {
		return type;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public void remove() {
		getWorld().getEntities().remove(this);
	}
}
