// Stand-in for the Bukkit server API: a stack of items, with or without meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private ItemMeta meta;

	/** Type, amount and damage are not kept: nothing here reads them. */
	public ItemStack(Material type, int amount, short damage) {
	}

	public boolean hasItemMeta() {
		return meta != null;
	}

	/** The stack's meta, or a new empty one that is the stack's only once set. */
	public ItemMeta getItemMeta() {
		return meta != null ? meta : new ItemMeta();
	}

	public void setItemMeta(ItemMeta meta) {
		this.meta = meta;
	}
}
