package de.zalmeria.waypoint.model;

/**
 * One saved position in a player's history. World, coordinates and creation time are fixed once
 * built.
 */
public class WaypointHistoryEntry {
    private final String world;
    private final double x, y, z;
    private final long createdAt;

    public WaypointHistoryEntry(String world, double x, double y, double z, long createdAt) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.createdAt = createdAt;
    }

    public String getWorld() { return world; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public long getCreatedAt() { return createdAt; }
}
