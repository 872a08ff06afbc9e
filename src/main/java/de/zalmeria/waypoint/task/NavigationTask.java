/*
 * Draws a trail of coloured dust particles from each online player toward the waypoint they track,
 * or else their party's waypoint, on a repeating scheduler timer. start schedules tick and stop
 * cancels it through the shared task field. Each tick re-reads the config, so changed settings
 * apply on the next run, then checks arrival (which may clear tracking) before spacing points
 * along the direction, optionally snapped to the ground by clampToGround.
 */
package de.zalmeria.waypoint.task;

import de.zalmeria.waypoint.lang.LangManager;
import de.zalmeria.waypoint.model.NamedWaypoint;
import de.zalmeria.waypoint.party.PartyManager;
import de.zalmeria.waypoint.storage.WaypointStorage;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class NavigationTask {

    private final JavaPlugin plugin;
    private final WaypointStorage storage;
    private final LangManager lang;
    private final PartyManager parties;
    /**
     * Set only by start, so stop before start does nothing.
     */
    private BukkitTask task;

    public NavigationTask(JavaPlugin plugin, WaypointStorage storage, LangManager lang, PartyManager parties) {
        this.plugin = plugin;
        this.storage = storage;
        this.lang = lang;
        this.parties = parties;
    }

    public void start() {
        // The interval is both the first delay and the period, in server ticks; the default 5
        // gives four runs per second at 20 ticks per second.
        int interval = plugin.getConfig().getInt("navigation.intervalTicks", 5);
        task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, interval, interval);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
        }
    }

    private void tick() {
        if (!plugin.getConfig().getBoolean("navigation.enabled", true)) return;

        int points = plugin.getConfig().getInt("navigation.points", 18);
        double step = plugin.getConfig().getDouble("navigation.step", 1.2);
        boolean ground = plugin.getConfig().getBoolean("navigation.showOnlyOnGround", true);
        double maxRange = plugin.getConfig().getDouble("navigation.maxRange", 80.0);
        float size = (float) plugin.getConfig().getDouble("navigation.particleSize", 1.25);

        boolean autoStop = plugin.getConfig().getBoolean("arrival.autoStopOnArrive", true);
        Sound arriveSound = parseSound(plugin.getConfig().getString("arrival.sound", "ENTITY_PLAYER_LEVELUP"));

        for (Player p : Bukkit.getOnlinePlayers()) {
            NamedWaypoint wp = storage.getTrackedWaypoint(p.getUniqueId());
            PartyManager.PartyWaypoint pw = parties.getPartyWaypoint(p.getUniqueId());
            // Without an own tracked waypoint the party's is drawn, with no arrival notice, as it
            // has no radius.
            if (wp == null && pw != null) wp = new NamedWaypoint("party", pw.world, pw.x, pw.y, pw.z, pw.colorRgb, false, 0, 0);
            if (wp == null) continue;
            Location target = wp.toLocation();
            if (target == null) continue;
            if (!p.getWorld().equals(target.getWorld())) continue;

            // The trail starts 0.3 blocks above the feet.
            Location from = p.getLocation().clone().add(0, 0.3, 0);
            Vector dir = target.toVector().subtract(from.toVector());
            double dist = dir.length();
            // The floor affects only the drawn length; the arrival check below uses the raw length
            // of dir.
            if (dist < 0.8) dist = 0.8;

            // arrival check per tracked waypoint
            double radius = Math.max(0.1, wp.getArrivalRadius());
            // The notified flag makes the message fire once per waypoint; the 0.1 floor means a
            // zero radius still triggers within 0.1 blocks.
            if (wp.isNotifyOnArrive() && !wp.isArrivalNotified() && dir.length() <= radius) {
                wp.setArrivalNotified(true);
                final String lc = storage.resolveLang(p);
                final String prefix = lang.msg(lc, "prefix");
                p.sendMessage(prefix + lang.msg(lc, "arrive.reached").replace("{name}", wp.getName()));
                if (arriveSound != null) {
                    p.playSound(p.getLocation(), arriveSound, 1.0f, 1.2f);
                }
                // Tracking is cleared and this player gets no trail this tick.
                if (autoStop) {
                    // clear tracking
                    storage.setTracked(p.getUniqueId(), null);
                    // skip further drawing this tick
                    continue;
                }
            }

            // Normalising must come after the arrival check, which needs the unscaled length.
            dir.normalize();

            double drawLen = Math.min(dist, maxRange);

            // Color (24-bit RGB)
            Color c = Color.fromRGB(wp.getColorRgb() & 0xFFFFFF);
            Particle.DustOptions dust = new Particle.DustOptions(c, size);

            for (int i = 1; i <= points; i++) {
                // Distances past drawLen are capped, so points stack at the end: with 18 points,
                // step 1.2 and drawLen 10, points 9 to 18 (10.8 to 21.6) all land at 10.
                double d = Math.min(drawLen, i * step);
                Location loc = from.clone().add(dir.clone().multiply(d));
                if (ground) {
                    loc = clampToGround(loc);
                    // A point with no ground found within the scan range is skipped, not drawn in
                    // the air.
                    if (loc == null) continue;
                    loc.add(0, 0.15, 0);
                }
                p.spawnParticle(Particle.REDSTONE, loc, 1, 0, 0, 0, 0, dust);
            }
        }
    }

    private Sound parseSound(String s) {
        // An unknown name makes valueOf throw, and a null name fails in toUpperCase; both return
        // null, so no arrival sound is played.
        try { return Sound.valueOf(s.toUpperCase()); } catch (Exception ignored) { return null; }
    }

    private Location clampToGround(Location loc) {
        World w = loc.getWorld();
        if (w == null) return null;
        int x = loc.getBlockX();
        int z = loc.getBlockZ();
        int y = loc.getBlockY();
        // Scans down at most 12 blocks for the first non-air block below an air block at y and
        // returns the block centre standing on it.
        for (int i = 0; i < 12 && y > w.getMinHeight() + 1; i++, y--) {
            if (!w.getBlockAt(x, y - 1, z).getType().isAir() && w.getBlockAt(x, y, z).getType().isAir()) {
                return new Location(w, x + 0.5, y, z + 0.5);
            }
        }
        y = loc.getBlockY();
        // The second scan starts again at the original y and climbs, for points inside terrain; if
        // neither scan finds ground within 12 blocks, null is returned.
        for (int i = 0; i < 12 && y < w.getMaxHeight() - 1; i++, y++) {
            if (!w.getBlockAt(x, y - 1, z).getType().isAir()
                    && w.getBlockAt(x, y, z).getType().isAir()) {
                return new Location(w, x + 0.5, y, z + 0.5);
            }
        }
        return null;
    }
}
