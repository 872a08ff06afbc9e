// Stand-in for the Bukkit API of a Minecraft server, which no registry here serves: only the
// members that WaypointNavigation and the stand-in console call.
package org.bukkit;

import org.bukkit.block.Block;

/** A flat world: stone below the ground height, air from there up. */
public class World {
    private final String name;
    private final int minHeight, maxHeight, groundY;

    public World(String name, int minHeight, int maxHeight, int groundY) {
        this.name = name; this.minHeight = minHeight; this.maxHeight = maxHeight; this.groundY = groundY;
    }

    public String getName() { return name; }

    public int getMinHeight() { return minHeight; }

    public int getMaxHeight() { return maxHeight; }

    public Block getBlockAt(int x, int y, int z) { return new Block(y < groundY && y >= minHeight ? Material.STONE : Material.AIR); }

    public Location getSpawnLocation() { return new Location(this, 0.5, groundY, 0.5); }
}
