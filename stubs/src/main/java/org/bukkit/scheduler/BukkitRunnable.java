// Stand-in for the Bukkit server API: a task that can schedule and cancel itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	private int taskId;

	public void runTaskTimer(Plugin plugin, long delay, long period) {
		taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, this, delay, period);
	}

	public void cancel() {
		Bukkit.getScheduler().cancelTask(taskId);
	}
}
