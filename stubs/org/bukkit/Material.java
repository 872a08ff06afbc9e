// Stand-in for the Bukkit API of a Minecraft server, which no registry here serves: only the
// members that WaypointNavigation and the stand-in console call.
package org.bukkit;

public enum Material {
    AIR, STONE, ARROW, NETHER_STAR, NAME_TAG, COMPASS, FILLED_MAP, PAPER, BOOK;

    public boolean isAir() { return this == AIR; }
}
