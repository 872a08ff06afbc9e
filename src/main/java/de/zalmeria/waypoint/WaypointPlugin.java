/*
 * Starts the waypoint plugin. On enable it writes the default config and prepares and loads the
 * language files. It then builds the storage, one shared party manager, the navigation task and
 * the command handler, and registers the command handler as the executor and tab completer of the
 * waypoint command. On disable it stops the task before flushing storage.
 */
package de.zalmeria.waypoint;

import de.zalmeria.waypoint.command.WaypointCommand;
import de.zalmeria.waypoint.lang.LangManager;
import de.zalmeria.waypoint.party.PartyManager;
import de.zalmeria.waypoint.storage.WaypointStorage;
import de.zalmeria.waypoint.task.NavigationTask;

import org.bukkit.plugin.java.JavaPlugin;

public class WaypointPlugin extends JavaPlugin {

    private LangManager langManager;
    private WaypointStorage storage;
    private NavigationTask navTask;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        langManager = new LangManager(this);
        langManager.ensureLangFiles();
        // Language files exist and are loaded before the storage is built, because the storage
        // receives the language manager.
        langManager.reloadAll();

        storage = new WaypointStorage(this, langManager);
        PartyManager parties = new PartyManager();
        navTask = new NavigationTask(this, storage, langManager, parties);
        navTask.start();

        WaypointCommand cmd = new WaypointCommand(this, storage, langManager, parties);
        getCommand("waypoint").setExecutor(cmd);
        getCommand("waypoint").setTabCompleter(cmd);

        getLogger().info("WaypointNavigation enabled.");
    }

    @Override
    public void onDisable() {
        // The null checks let shutdown run even when onEnable stopped before these fields were
        // assigned.
        if (navTask != null) navTask.stop();
        if (storage != null) storage.flushAll();
    }
}
