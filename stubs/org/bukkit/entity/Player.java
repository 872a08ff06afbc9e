// Stand-in for the Bukkit API of a Minecraft server, which no registry here serves: only the
// members that WaypointNavigation and the stand-in console call.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;

/**
 * An online player. Every message, sound, particle and opened inventory they get is written to the
 * server's log, colour codes stripped, as "[name] ...".
 */
public class Player implements CommandSender, HumanEntity, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final String locale;
    private Location location;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();
    private Inventory openInventory;

    public Player(Server server, String name, String locale, Location location) {
        this.server = server; this.name = name; this.locale = locale; this.location = location;
        // The same name gives the same UUID on every start, as on a server in offline mode.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return uuid; }

    public String getLocale() { return locale; }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    public void teleport(Location to) { location = to.clone(); }

    private void record(String line) { server.log.add("[" + name + "] " + ChatColor.stripColor(line)); }

    @Override
    public void sendMessage(String message) { record(message); }

    /** Grants (true) or negates (false) a permission, as a permissions plug-in would. */
    public void setPermission(String permission, boolean value) { permissions.put(permission.toLowerCase(Locale.ROOT), value); }

    public boolean hasPermission(String permission) {
        Boolean v = permissions.get(permission.toLowerCase(Locale.ROOT));
        return v != null ? v : server.getDefaultPermissions().contains(permission);
    }

    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> out = new LinkedHashSet<>();
        for (String p : server.getDefaultPermissions()) if (!permissions.containsKey(p)) out.add(new PermissionAttachmentInfo(p, true));
        permissions.forEach((p, v) -> out.add(new PermissionAttachmentInfo(p, v)));
        return out;
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) { record("sound " + sound); }

    public <T> void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        String dust = data instanceof Particle.DustOptions d ? String.format(" #%06X size %s", d.getColor().asRGB(), d.getSize()) : "";
        record(String.format(Locale.ROOT, "particle %s%s at %s %.2f %.2f %.2f", particle, dust, at.getWorld().getName(), at.getX(), at.getY(), at.getZ()));
    }

    public Inventory getOpenInventory() { return openInventory; }

    /** Opening over an open inventory closes that one first, with its InventoryCloseEvent. */
    public void openInventory(Inventory inv) {
        closeInventory();
        openInventory = inv;
        record("inventory '" + inv.getTitle() + "' (" + inv.getSize() + " slots)");
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack it = inv.getItem(i);
            if (it == null) continue;
            List<String> lore = it.getItemMeta().getLore();
            record("  slot " + i + ": " + it.getType() + " " + it.getItemMeta().getDisplayName() + (lore.isEmpty() ? "" : " | " + String.join(" | ", lore)));
        }
    }

    public void closeInventory() {
        if (openInventory == null) return;
        openInventory = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this));
    }
}
