// Stand-in for the Bukkit API of a Minecraft server, which no registry here serves: only the
// members that WaypointNavigation and the stand-in console call.
package org.bukkit.scheduler;

public class BukkitTask {
    final Runnable task;
    final long period;
    long nextTick;
    private boolean cancelled;

    BukkitTask(Runnable task, long nextTick, long period) { this.task = task; this.nextTick = nextTick; this.period = period; }

    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }
}
