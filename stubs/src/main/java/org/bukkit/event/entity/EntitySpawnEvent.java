// Stand-in for the Bukkit server API: an entity has spawned in a world.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntitySpawnEvent extends EntityEvent {
	public EntitySpawnEvent(Entity entity) {
		super(entity);
	}
}
