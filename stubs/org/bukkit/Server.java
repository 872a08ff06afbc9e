// Stand-in for the Bukkit API of a Minecraft server, which no registry here serves: only the
// members that WaypointNavigation and the stand-in console call.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Worlds, online players, scheduler and plugin manager of the stand-in server. */
public class Server {
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    /** Everything that players got, one line each, in order, until the console takes it. */
    public final List<String> log = new ArrayList<>();

    public Server() {
        // Solid ground below y=64 in the overworld and below y=32 in the nether, air above.
        worlds.put("world", new World("world", -64, 320, 64));
        worlds.put("world_nether", new World("world_nether", 0, 256, 32));
    }

    public World getWorld(String name) { return worlds.get(name); }

    public Player getPlayerExact(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    public BukkitScheduler getScheduler() { return scheduler; }

    public PluginManager getPluginManager() { return pluginManager; }

    /** A permission that plugin.yml gives "default: true" is held by every player unless negated. */
    public void addDefaultPermission(String permission) { defaultPermissions.add(permission); }

    public Set<String> getDefaultPermissions() { return defaultPermissions; }

    /** A player logs in at the overworld's spawn with the given client locale. */
    public Player join(String name, String locale) {
        Player p = new Player(this, name, locale, worlds.get("world").getSpawnLocation());
        players.put(name.toLowerCase(Locale.ROOT), p);
        return p;
    }
}
