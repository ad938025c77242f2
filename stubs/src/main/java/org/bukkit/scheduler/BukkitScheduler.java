// Stand-in for the Bukkit server API: runs plug-ins' repeating tasks by server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private static class Task {
		final int id;
		final Runnable runnable;
		final long period;
		long nextTick;
		boolean cancelled;

		Task(int id, Runnable runnable, long nextTick, long period) {
			this.id = id;
			this.runnable = runnable;
			this.nextTick = nextTick;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;
	private int lastId;

	/** First runs delay ticks from now (a delay of 0 on the next tick), then every period. */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(++lastId, task, currentTick + Math.max(1, delay), Math.max(1, period)));
		return lastId;
	}

	public void cancelTask(int taskId) {
		for (Task task : tasks)
			if (task.id == taskId)
				task.cancelled = true;
	}

	/** Runs every task that is due; one started now waits for a later tick. */
	public void tick() {
		currentTick++;
		for (Task task : new ArrayList<>(tasks)) {
			if (!task.cancelled && task.nextTick <= currentTick) {
				task.runnable.run();
				task.nextTick += task.period;
			}
		}
		tasks.removeIf(task -> task.cancelled);
	}
}
