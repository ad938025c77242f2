// Stand-in for the Bukkit server API: block and item types.
package org.bukkit;

public enum Material {
	AIR, STONE, DIRT, EMERALD, REDSTONE, BLAZE_POWDER, BLAZE_ROD
}
