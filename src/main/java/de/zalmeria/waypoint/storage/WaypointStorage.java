/*
 * Loads, caches and saves each player's waypoint data as one YAML file per UUID under the plugin's
 * players folder: the manual language, the tracked waypoint name, named waypoints and a history
 * list. get loads a player's file on first access and keeps the result in the cache, and nothing
 * in this class removes cache entries. Named waypoints are keyed by their lowercased name, so
 * lookups, removal and renames ignore case. Every mutating method rewrites the whole file right
 * away through save, and flushAll writes every cached player again.
 */
package de.zalmeria.waypoint.storage;

import de.zalmeria.waypoint.lang.LangManager;
import de.zalmeria.waypoint.model.NamedWaypoint;
import de.zalmeria.waypoint.model.WaypointHistoryEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WaypointStorage {

    private final JavaPlugin plugin;
    private final LangManager lang;

    public static class PlayerData {
        public String manualLang;
        public String trackedName;
        public final Map<String, NamedWaypoint> named = new LinkedHashMap<>();
        public final List<WaypointHistoryEntry> history = new ArrayList<>();
    }

    /**
     * Holds the single live PlayerData per player; all methods change it in place and save writes
     * it out.
     */
    private final Map<UUID, PlayerData> cache = new HashMap<>();

    public WaypointStorage(JavaPlugin plugin, LangManager lang) {
        this.plugin = plugin;
        this.lang = lang;
    }

    private File file(UUID uuid) {
        File dir = new File(plugin.getDataFolder(), "players");
        // Creates the players folder on demand, so the first save also works on a fresh data
        // folder.
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, uuid.toString() + ".yml");
    }

    public PlayerData get(UUID uuid) {
        return cache.computeIfAbsent(uuid, this::load);
    }

    public PlayerData get(Player p) {
        return get(p.getUniqueId());
    }

    // ==== Language ====
    public String resolveLang(Player p) {
        PlayerData d = get(p);
        // A null or blank manual choice falls back to the locale LangManager detects for the
        // player.
        if (d.manualLang != null && !d.manualLang.isBlank()) return d.manualLang;
        return lang.getPlayerAutoLocale(p);
    }

    public void setManualLang(Player p, String langCodeOrNull) {
        PlayerData d = get(p);
        // Blank input is stored as null, so save omits the lang key and the automatic locale
        // applies again.
        d.manualLang = (langCodeOrNull == null || langCodeOrNull.isBlank()) ? null : langCodeOrNull;
        save(p.getUniqueId());
    }

    // ==== History ====
    public void addHistory(UUID uuid, String world, double x, double y, double z) {
        PlayerData d = get(uuid);
        d.history.add(0, new WaypointHistoryEntry(world, x, y, z, System.currentTimeMillis()));
        // New entries go to index 0 and the trim drops from the end, so the oldest go first: with
        // maxEntries 36 and 36 stored, adding one gives 37 and removes the last. A max of 0 or
        // less empties the list.
        int max = plugin.getConfig().getInt("history.maxEntries", 36);
        while (d.history.size() > max) d.history.remove(d.history.size() - 1);
        save(uuid);
    }

    // ==== Tracking ====
    public void setTracked(UUID uuid, String nameOrNull) {
        PlayerData d = get(uuid);
        d.trackedName = nameOrNull;
        if (nameOrNull != null) {
            NamedWaypoint wp = d.named.get(nameOrNull.toLowerCase(Locale.ROOT));
            // Resetting the arrival flag lets tracking the same waypoint again notify once more.
            if (wp != null) wp.setArrivalNotified(false);
        }
        save(uuid);
    }


    public NamedWaypoint getTrackedWaypoint(UUID uuid) {
        PlayerData d = get(uuid);
        if (d.trackedName == null) return null;
        return d.named.get(d.trackedName.toLowerCase(Locale.ROOT));
    }

    // ==== Named Waypoints ====
    public Collection<NamedWaypoint> getNamed(UUID uuid) {
        // Read-only views over the live collections: they show later changes but cannot be used to
        // modify them.
        return Collections.unmodifiableCollection(get(uuid).named.values());
    }

    public List<WaypointHistoryEntry> getHistory(UUID uuid) {
        return Collections.unmodifiableList(get(uuid).history);
    }

    public NamedWaypoint getNamed(UUID uuid, String name) {
        return get(uuid).named.get(name.toLowerCase(Locale.ROOT));
    }

    public boolean existsNamed(UUID uuid, String name) {
        return get(uuid).named.containsKey(name.toLowerCase(Locale.ROOT));
    }

    public void putNamed(UUID uuid, NamedWaypoint wp) {
        PlayerData d = get(uuid);
        d.named.put(wp.getName().toLowerCase(Locale.ROOT), wp);
        save(uuid);
    }

    public boolean removeNamed(UUID uuid, String name) {
        PlayerData d = get(uuid);
        String key = name.toLowerCase(Locale.ROOT);
        boolean removed = d.named.remove(key) != null;
        // Compared ignoring case, as the keys are built, so tracking is cleared only when the
        // removed waypoint was the tracked one; the file is saved even when nothing was removed.
        if (removed && d.trackedName != null && d.trackedName.equalsIgnoreCase(name)) {
            d.trackedName = null;
        }
        save(uuid);
        return removed;
    }

    public boolean rename(UUID uuid, String oldName, String newName) {
        PlayerData d = get(uuid);
        String ok = oldName.toLowerCase(Locale.ROOT);
        String nk = newName.toLowerCase(Locale.ROOT);
        // Fails if the old name is missing or the new key is taken. Because keys ignore case,
        // renaming "Home" to "home" finds "home" present and returns false.
        if (!d.named.containsKey(ok) || d.named.containsKey(nk)) return false;
        NamedWaypoint old = d.named.remove(ok);
        // A new instance is needed because the name is final; it takes the constructor values of
        // the old one under the new name.
        NamedWaypoint nw = new NamedWaypoint(newName, old.getWorld(), old.getX(), old.getY(), old.getZ(),
                old.getColorRgb(), old.isNotifyOnArrive(), old.getArrivalRadius(), old.getCreatedAt());
        d.named.put(nk, nw);
        if (d.trackedName != null && d.trackedName.equalsIgnoreCase(oldName)) d.trackedName = newName;
        save(uuid);
        return true;
    }

    // ==== History Ops ====
    public void deleteHistory(UUID uuid, int index) {
        PlayerData d = get(uuid);
        // Out-of-range indices are ignored without saving; index 0 is the newest entry.
        if (index < 0 || index >= d.history.size()) return;
        d.history.remove(index);
        save(uuid);
    }

    // ==== Load / Save ====
    private PlayerData load(UUID uuid) {
        PlayerData d = new PlayerData();
        File f = file(uuid);
        // A player without a file gets empty data, and nothing is written until the first save.
        if (!f.exists()) return d;

        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(f);
        d.manualLang   = yaml.getString("lang", null);
        d.trackedName  = yaml.getString("tracked", null);

        if (yaml.isConfigurationSection("named")) {
            for (String key : Objects.requireNonNull(yaml.getConfigurationSection("named")).getKeys(false)) {
                String base = "named." + key + ".";
                // The stored name field wins over the section key, which may be escaped. Missing
                // fields fall back to the world "world", color 0x00FFFF, the configured
                // arrival.defaultRadius (2.25 if unset) and the current time.
                String name = yaml.getString(base + "name", key);
                String world = yaml.getString(base + "world", "world");
                double x = yaml.getDouble(base + "x");
                double y = yaml.getDouble(base + "y");
                double z = yaml.getDouble(base + "z");
                int rgb = (int) yaml.getLong(base + "colorRgb", 0x00FFFF);
                boolean notify = yaml.getBoolean(base + "notifyOnArrive", false);
                double radius = yaml.getDouble(base + "arrivalRadius", plugin.getConfig().getDouble("arrival.defaultRadius", 2.25));
                long createdAt = yaml.getLong(base + "createdAt", System.currentTimeMillis());
                d.named.put(name.toLowerCase(Locale.ROOT), new NamedWaypoint(name, world, x, y, z, rgb, notify, radius, createdAt));
            }
        }

        if (yaml.isList("history")) {
            List<?> list = yaml.getList("history");
            if (list != null) {
                for (Object o : list) {
                    // Entries that are not maps or have no world are skipped. Coordinates that do
                    // not parse become 0, and an unreadable time becomes the current time.
                    if (!(o instanceof Map<?,?> m)) continue;
                    String w = Objects.toString(m.get("world"), null);
                    if (w == null) continue;
                    double x = toDouble(m.get("x"));
                    double y = toDouble(m.get("y"));
                    double z = toDouble(m.get("z"));
                    long t = toLong(m.get("createdAt"));
                    d.history.add(new WaypointHistoryEntry(w, x, y, z, t));
                }
            }
        }
        return d;
    }

    private double toDouble(Object o) {
        if (o instanceof Number n) return n.doubleValue();
        // Null or non-numeric text fails to parse and yields 0.
        try { return Double.parseDouble(String.valueOf(o)); } catch (Exception e) { return 0; }
    }
    private long toLong(Object o) {
        if (o instanceof Number n) return n.longValue();
        try { return Long.parseLong(String.valueOf(o)); } catch (Exception e) { return System.currentTimeMillis(); }
    }

    public void save(UUID uuid) {
        PlayerData d = get(uuid);
        YamlConfiguration yaml = new YamlConfiguration();

        if (d.manualLang != null) yaml.set("lang", d.manualLang);
        if (d.trackedName != null) yaml.set("tracked", d.trackedName);

        for (Map.Entry<String, NamedWaypoint> e : d.named.entrySet()) {
            NamedWaypoint wp = e.getValue();
            // Recomputed from the name the same way putNamed builds map keys, with "%" and "."
            // escaped, as a dot in a key would nest sections. load reads the name field.
            String key = wp.getName().toLowerCase(Locale.ROOT).replace("%", "%25").replace(".", "%2E");
            String base = "named." + key + ".";
            yaml.set(base + "name", wp.getName());
            yaml.set(base + "world", wp.getWorld());
            yaml.set(base + "x", wp.getX());
            yaml.set(base + "y", wp.getY());
            yaml.set(base + "z", wp.getZ());
            yaml.set(base + "colorRgb", wp.getColorRgb());
            yaml.set(base + "notifyOnArrive", wp.isNotifyOnArrive());
            yaml.set(base + "arrivalRadius", wp.getArrivalRadius());
            yaml.set(base + "createdAt", wp.getCreatedAt());
        }

        List<Map<String, Object>> hist = new ArrayList<>();
        for (WaypointHistoryEntry h : d.history) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("world", h.getWorld());
            m.put("x", h.getX());
            m.put("y", h.getY());
            m.put("z", h.getZ());
            m.put("createdAt", h.getCreatedAt());
            hist.add(m);
        }
        // Written in list order, newest first, which load reads back unchanged.
        yaml.set("history", hist);

        try {
            yaml.save(file(uuid));
        } catch (Exception e) {
            plugin.getLogger().warning("Could not save " + uuid + ": " + e.getMessage());
        }
    }

    public void flushAll() {
        // Iterates over a copy of the keys, so the loop never walks the live key set while each
        // save runs.
        for (UUID u : new ArrayList<>(cache.keySet())) {
            save(u);
        }
    }
}
