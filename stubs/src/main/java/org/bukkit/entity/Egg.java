// Stand-in for the Bukkit server API: a flying egg.
package org.bukkit.entity;

import org.bukkit.Location;

public class Egg extends Projectile {
	public Egg(Location location) {
		super(EntityType.EGG, location);
	}
}
