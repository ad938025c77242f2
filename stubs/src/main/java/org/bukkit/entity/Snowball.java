// Stand-in for the Bukkit server API: a flying snowball.
package org.bukkit.entity;

import org.bukkit.Location;

public class Snowball extends Projectile {
	public Snowball(Location location) {
		super(EntityType.SNOWBALL, location);
	}
}
