/*
 * Shows a chest inventory listing one target player's named waypoints or position history, and
 * turns clicks in it into storage changes. open records the viewer's target in a per-viewer
 * ViewState and calls render, which builds one page from storage with slots 45 to 53 as controls.
 * onClick reads the same ViewState, changes the tab, page or storage, and schedules render to run
 * later through the scheduler. onClose discards the state, so clicks only count while a state
 * exists for the clicker. Slot handling in render and onClick must stay in step, since an entry's
 * list index is page times 45 plus its slot.
 */
package de.zalmeria.waypoint.gui;

import de.zalmeria.waypoint.lang.LangManager;
import de.zalmeria.waypoint.model.NamedWaypoint;
import de.zalmeria.waypoint.model.WaypointHistoryEntry;
import de.zalmeria.waypoint.storage.WaypointStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class WaypointGui implements Listener {
    private final JavaPlugin plugin;
    private final WaypointStorage storage;
    private final LangManager lang;

    private enum Tab { NAMED, HISTORY }
    /**
     * Per-viewer view state: whose waypoints are shown, which list, and the zero-based page; it
     * survives a redraw only because render puts it back after opening the new inventory.
     */
    private static class ViewState {
        UUID target; Tab tab = Tab.NAMED; int page = 0;
    }
    /**
     * Keyed by the viewer's UUID, not the target's, so two viewers of the same target page
     * independently; an entry exists only while that viewer has this GUI open.
     */
    private final Map<UUID, ViewState> states = new HashMap<>();

    public WaypointGui(JavaPlugin plugin, WaypointStorage storage, LangManager lang) {
        this.plugin = plugin; this.storage = storage; this.lang = lang;
        // Registers itself as a listener at construction, so onClick and onClose receive events as
        // soon as the object exists.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player viewer, UUID target) {
        // A viewer who reopens while the GUI is still open keeps their tab and page; otherwise a
        // fresh state starts on the NAMED tab at page 0.
        ViewState s = states.computeIfAbsent(viewer.getUniqueId(), k -> new ViewState());
        s.target = target; s.page = Math.max(0, s.page);
        render(viewer);
    }

    private void render(Player viewer) {
        ViewState s = states.get(viewer.getUniqueId());
        if (s == null) return;
        String lc = storage.resolveLang(viewer);
        // Size comes from config with a default of 54; the controls below sit at fixed slots 45 to
        // 53, which need a size of at least 54.
        int size = plugin.getConfig().getInt("gui.size", 54);
        String title = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("gui.title", "&bWaypoints"));
        Inventory inv = Bukkit.createInventory(viewer, size, title);

        inv.setItem(45, button(Material.ARROW, lang.msg(lc, "gui.prev")));
        inv.setItem(53, button(Material.ARROW, lang.msg(lc, "gui.next")));
        inv.setItem(49, button(Material.NETHER_STAR, lang.msg(lc, "gui.switch")));

        inv.setItem(48, infoItem(lc));

        String tabName = (s.tab == Tab.NAMED) ? lang.msg(lc, "gui.tabNamed") : lang.msg(lc, "gui.tabHistory");
        inv.setItem(50, button(Material.NAME_TAG, tabName));

        // The first 45 slots (five rows) hold list entries; for example page 2 starts at list
        // index 90 and shows indices 90 to 134.
        int perPage = 45;
        int start = s.page * perPage;

        if (s.tab == Tab.NAMED) {
            List<NamedWaypoint> list = new ArrayList<>(storage.getNamed(s.target));
            // The tracked name is compared case-insensitively, so an entry gets the compass
            // whenever its name matches regardless of case.
            String tracked = storage.get(s.target).trackedName;
            for (int i = 0; i < perPage; i++) {
                int idx = start + i;
                // Stops at the end of the list, leaving the remaining slots empty; a page past the
                // list shows only the controls.
                if (idx >= list.size()) break;
                NamedWaypoint wp = list.get(idx);
                boolean isTracked = tracked != null && tracked.equalsIgnoreCase(wp.getName());
                Material m = isTracked ? Material.COMPASS : Material.FILLED_MAP;
                ItemStack item = new ItemStack(m);
                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName(ChatColor.AQUA + wp.getName() + (isTracked ? (ChatColor.GREEN + " (TRACKING)") : ""));
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "World: " + ChatColor.WHITE + wp.getWorld());
                // The int casts truncate toward zero, so a coordinate of -3.7 shows as -3.
                lore.add(ChatColor.GRAY + "Coords: " + ChatColor.YELLOW + (int)wp.getX() + " " + (int)wp.getY() + " " + (int)wp.getZ());
                // Masks to the low 24 bits and prints six hex digits, e.g. 0x12AB3 shows as
                // #012AB3.
                lore.add(ChatColor.GRAY + "Color: #" + String.format("%06X", wp.getColorRgb() & 0xFFFFFF));
                lore.add(ChatColor.GRAY + "Notify: " + (wp.isNotifyOnArrive() ? (ChatColor.GREEN + "ON") : (ChatColor.RED + "OFF")));
                lore.add(ChatColor.GRAY + "Radius: " + ChatColor.GOLD + wp.getArrivalRadius());
                lore.add("");
                lore.add(ChatColor.GREEN + "Left click: track");
                lore.add(ChatColor.RED + "Shift+Right: delete");
                meta.setLore(lore);
                item.setItemMeta(meta);
                inv.setItem(i, item);
            }
        } else {
            List<WaypointHistoryEntry> hist = new ArrayList<>(storage.getHistory(s.target));
            // One formatter per render, using the JVM default time zone, turns the stored epoch
            // milliseconds into minute-precision text.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (int i = 0; i < perPage; i++) {
                int idx = start + i;
                if (idx >= hist.size()) break;
                WaypointHistoryEntry h = hist.get(idx);
                ItemStack item = new ItemStack(Material.PAPER);
                ItemMeta meta = item.getItemMeta();
                // Numbered from the absolute list index, so the first entry on page 1 reads
                // History #46.
                meta.setDisplayName(ChatColor.WHITE + "History #" + (idx + 1));
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "World: " + ChatColor.WHITE + h.getWorld());
                lore.add(ChatColor.GRAY + "Coords: " + ChatColor.YELLOW + (int)h.getX() + " " + (int)h.getY() + " " + (int)h.getZ());
                lore.add(ChatColor.GRAY + "Saved: " + ChatColor.WHITE + df.format(new Date(h.getCreatedAt())));
                lore.add("");
                lore.add(ChatColor.GREEN + "Left click: create named & track");
                lore.add(ChatColor.RED + "Shift+Right: delete history");
                meta.setLore(lore);
                item.setItemMeta(meta);
                inv.setItem(i, item);
            }
        }

        viewer.openInventory(inv);
        // Opening over the previous GUI fires its InventoryCloseEvent, which dropped the state.
        states.put(viewer.getUniqueId(), s);
    }

    private ItemStack button(Material mat, String name) {
        ItemStack it = new ItemStack(mat);
        ItemMeta m = it.getItemMeta();
        m.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        it.setItemMeta(m);
        return it;
    }

    private ItemStack infoItem(String lc) {
        ItemStack it = new ItemStack(Material.BOOK);
        ItemMeta m = it.getItemMeta();
        m.setDisplayName(lang.msg(lc, "gui.info"));
        m.setLore(List.of(lang.msg(lc, "gui.infoLore1"), lang.msg(lc, "gui.infoLore2"), lang.msg(lc, "gui.infoLore3")));
        it.setItemMeta(m);
        return it;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Clicks by non-players or by viewers without a state are left alone; every other click is
        // cancelled, so nothing can be taken or placed, including in the player's own inventory.
        if (!(e.getWhoClicked() instanceof Player viewer)) return;
        ViewState s = states.get(viewer.getUniqueId());
        if (s == null) return;
        e.setCancelled(true);

        // Raw slot so clicks in the player's own inventory don't map onto GUI slots
        int slot = e.getRawSlot();
        boolean shiftRight = e.isShiftClick() && e.isRightClick();

        // Like every redraw below, this runs through the scheduler rather than opening a new
        // inventory inside the click handler.
        if (slot == 45) { s.page = Math.max(0, s.page - 1); Bukkit.getScheduler().runTask(plugin, () -> render(viewer)); return; }
        if (slot == 53) { s.page = s.page + 1; Bukkit.getScheduler().runTask(plugin, () -> render(viewer)); return; }
        if (slot == 49) {
            // Switching tabs resets to page 0 because the two lists are indexed independently.
            s.tab = (s.tab == Tab.NAMED) ? Tab.HISTORY : Tab.NAMED;
            s.page = 0;
            Bukkit.getScheduler().runTask(plugin, () -> render(viewer));
            return;
        }
        // The info book, the tab label and every raw slot in the player's own inventory fall here
        // and are ignored.
        if (slot >= 45) return;

        // Editing requires being the target or holding waypoint.other; other viewers can browse,
        // but every action below returns early for them.
        boolean canEditTarget = viewer.getUniqueId().equals(s.target) || viewer.hasPermission("waypoint.other");

        if (s.tab == Tab.NAMED) {
            List<NamedWaypoint> list = new ArrayList<>(storage.getNamed(s.target));
            // Indexed exactly as render laid the page out, e.g. slot 7 on page 1 maps to index 52.
            int idx = s.page * 45 + slot;
            if (idx < 0 || idx >= list.size()) return;
            NamedWaypoint wp = list.get(idx);

            if (shiftRight) {
                if (!canEditTarget) return;
                // Deletion goes by the waypoint's name, not by its index.
                storage.removeNamed(s.target, wp.getName());
                Bukkit.getScheduler().runTask(plugin, () -> render(viewer));
                return;
            }

            // Left click tracks even if notifyOnArrive=false
            if (!canEditTarget) return;
            // Tracking goes by name; the next render shows this entry with the compass.
            storage.setTracked(s.target, wp.getName());
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f);
            Bukkit.getScheduler().runTask(plugin, () -> render(viewer));
        } else {
            List<WaypointHistoryEntry> hist = new ArrayList<>(storage.getHistory(s.target));
            int idx = s.page * 45 + slot;
            if (idx < 0 || idx >= hist.size()) return;
            WaypointHistoryEntry h = hist.get(idx);

            if (shiftRight) {
                if (!canEditTarget) return;
                // History is deleted by the same index the slot maps to.
                storage.deleteHistory(s.target, idx);
                Bukkit.getScheduler().runTask(plugin, () -> render(viewer));
                return;
            }

            if (!canEditTarget) return;
            // Turning history into a named waypoint further requires the viewer to be the target,
            // so waypoint.other alone does not allow it.
            if (!viewer.getUniqueId().equals(s.target)) return;

            // Built from truncated X and Z; if taken, suffixes -2, -3 and so on are tried until
            // one is free, e.g. X 120.9 and Z -33.2 give wp-120--33, then wp-120--33-2.
            String base = "wp-" + (int)h.getX() + "-" + (int)h.getZ();
            String name = base.toLowerCase(Locale.ROOT);
            int n = 2;
            while (storage.existsNamed(s.target, name)) {
                name = (base + "-" + (n++)).toLowerCase(Locale.ROOT);
            }

            // Fallback radius is 2.25 when config has none; it is passed into the new waypoint
            // along with the history entry's world and exact coordinates.
            double defRadius = plugin.getConfig().getDouble("arrival.defaultRadius", 2.25);

            NamedWaypoint wp = new NamedWaypoint(
                    name,
                    h.getWorld(),
                    h.getX(), h.getY(), h.getZ(),
                    0xFFFF,
                    false,
                    defRadius,
                    System.currentTimeMillis()
            );
            storage.putNamed(s.target, wp);
            // The waypoint is stored before it is tracked, so setTracked names an entry that
            // exists.
            storage.setTracked(s.target, wp.getName());

            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f);
            Bukkit.getScheduler().runTask(plugin, () -> render(viewer));
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        // Fires for any inventory close, not only this GUI's; afterwards this viewer's clicks pass
        // through onClick untouched.
        states.remove(e.getPlayer().getUniqueId());
    }
}
