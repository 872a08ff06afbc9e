// Stand-in for the Bukkit API of a Minecraft server, which no registry here serves: only the
// members that WaypointNavigation and the stand-in console call.
package org.bukkit.permissions;

/** One permission a player holds, granted (true) or negated (false). */
public class PermissionAttachmentInfo {
    private final String permission;
    private final boolean value;

    public PermissionAttachmentInfo(String permission, boolean value) { this.permission = permission; this.value = value; }

    public String getPermission() { return permission; }

    public boolean getValue() { return value; }
}
