// Stand-in for the Bukkit API of a Minecraft server, which no registry here serves: only the
// members that WaypointNavigation and the stand-in console call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;

/** A click on a raw slot of the open inventory: 0 to size-1 in it, above that the player's own. */
public class InventoryClickEvent {
    private final HumanEntity whoClicked;
    private final int rawSlot;
    private final boolean shiftClick, rightClick;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity whoClicked, int rawSlot, boolean shiftClick, boolean rightClick) {
        this.whoClicked = whoClicked; this.rawSlot = rawSlot; this.shiftClick = shiftClick; this.rightClick = rightClick;
    }

    public HumanEntity getWhoClicked() { return whoClicked; }

    public int getRawSlot() { return rawSlot; }

    public boolean isShiftClick() { return shiftClick; }

    public boolean isRightClick() { return rightClick; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
