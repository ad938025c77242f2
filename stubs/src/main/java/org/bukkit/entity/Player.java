// Stand-in for the Bukkit server API: an online player with permissions, who keeps the messages
// and the inventory it is sent.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.projectiles.ProjectileSource;

public class Player extends Entity implements CommandSender, ProjectileSource {
	private final String name;
	private final Set<String> permissions;
	private final List<String> messages = new ArrayList<>();
	private Inventory openInventory;

	public Player(String name, Location location, String... permissions) {
		super(EntityType.PLAYER, location);
		this.name = name;
		this.permissions = new HashSet<>(Arrays.asList(permissions));
	}

	public String getName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}

	public void openInventory(Inventory inventory) {
		openInventory = inventory;
	}

	public Inventory getOpenInventory() {
		return openInventory;
	}

	/** Spawns an Arrow, Snowball or Egg shot by this player where it stands. */
	public <T extends Projectile> T launchProjectile(Class<T> projectile) {
		EntityType type = EntityType.valueOf(projectile.getSimpleName().toUpperCase());
		T launched = projectile.cast(getWorld().spawnEntity(getLocation(), type));
		launched.setShooter(this);
		Bukkit.getPluginManager().callEvent(new ProjectileLaunchEvent(launched));
		return launched;
	}
}
