// Stand-in for the Bukkit API of a Minecraft server, which no registry here serves: only the
// members that WaypointNavigation and the stand-in console call.
package org.bukkit.inventory.meta;

import java.util.List;

/** Display name and lore of an item. */
public class ItemMeta {
    private String displayName;
    private List<String> lore = List.of();

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String name) { displayName = name; }

    public List<String> getLore() { return lore; }

    public void setLore(List<String> lore) { this.lore = List.copyOf(lore); }
}
