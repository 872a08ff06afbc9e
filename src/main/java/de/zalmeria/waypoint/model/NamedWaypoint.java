/*
 * Holds one saved, named point in a world with its display and arrival settings, and turns it into
 * a Bukkit Location on request. The name, world, coordinates and creation time are fixed once
 * built, while color, arrival options and the enabled and curve flags can change later.
 */
package de.zalmeria.waypoint.model;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class NamedWaypoint {
    private final String name;
    private final String world;
    private final double x, y, z;
    private int colorRgb;
    private boolean notifyOnArrive;
    private double arrivalRadius;
    /**
     * Not set by the constructor, so every new instance starts with enabled and useCurve false
     * until a setter runs.
     */
    private boolean enabled;
    private boolean useCurve;
    private final long createdAt;

    /**
     * Transient and outside the constructor, so it starts false each time an instance is built and
     * is not written by WaypointStorage.save.
     */
    private transient boolean arrivalNotified = false;

    public NamedWaypoint(String name, String world, double x, double y, double z,
                         int colorRgb, boolean notifyOnArrive, double arrivalRadius, long createdAt) {
        this.name = name;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.colorRgb = colorRgb;
        this.notifyOnArrive = notifyOnArrive;
        this.arrivalRadius = arrivalRadius;
        this.createdAt = createdAt;
    }

    public String getName() { return name; }

    public String getWorld() { return world; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public int getColorRgb() { return colorRgb; }

    public boolean isNotifyOnArrive() { return notifyOnArrive; }

    public double getArrivalRadius() { return arrivalRadius; }

    public boolean isEnabled() { return enabled; }

    public boolean isUseCurve() { return useCurve; }

    public long getCreatedAt() { return createdAt; }

    public boolean isArrivalNotified() { return arrivalNotified; }

    public void setArrivalNotified(boolean v) { arrivalNotified = v; }

    public void setColorRgb(int c) { this.colorRgb = c; }

    public void setNotifyOnArrive(boolean v) { this.notifyOnArrive = v; }

    public void setArrivalRadius(double r) { this.arrivalRadius = r; }

    public void setEnabled(boolean e) { this.enabled = e; }

    public void setUseCurve(boolean c) { this.useCurve = c; }

    public Location toLocation() {
        // Resolves the world by name on each call and returns null while no world of that name is
        // loaded, so callers must check the result.
        World w = Bukkit.getWorld(world);
        if (w == null) return null;
        return new Location(w, x, y, z);
    }
}
