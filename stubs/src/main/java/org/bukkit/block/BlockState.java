// Stand-in for the Bukkit server API: a snapshot of a block's type and data.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class BlockState {
	private final Block block;
	private final Material type;
	private final byte data;

	BlockState(Block block, Material type, byte data) {
		this.block = block;
		this.type = type;
		this.data = data;
	}

	public Block getBlock() {
		return block;
	}

	public Material getType() {
		return type;
	}

	public byte getRawData() {
		return data;
	}

	public Location getLocation() {
		return block.getLocation();
	}
}
