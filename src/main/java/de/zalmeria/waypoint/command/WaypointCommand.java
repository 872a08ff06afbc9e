/*
 * Handles the waypoint command for players and completes its arguments. onCommand resolves the
 * sender's language and lowercases the first argument, then dispatches to subcommands. These
 * create, track, edit and delete named waypoints through WaypointStorage, open the GUI, change
 * language, reload config, or drive parties through PartyManager. Each reply is a localized
 * message after the prefix, with placeholders filled in by String.replace. Helpers parse trailing
 * --flags, colors and numbers, and take a per-player waypoint cap from waypoint.max.N permissions.
 * onTabComplete offers subcommands, waypoint names, modes, player names and language codes
 * filtered by the typed prefix.
 */
package de.zalmeria.waypoint.command;

import de.zalmeria.waypoint.gui.WaypointGui;
import de.zalmeria.waypoint.lang.LangManager;
import de.zalmeria.waypoint.model.NamedWaypoint;
import de.zalmeria.waypoint.party.PartyManager;
import de.zalmeria.waypoint.storage.WaypointStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.java.JavaPlugin;

public class WaypointCommand implements CommandExecutor, TabCompleter {
    private final JavaPlugin plugin;
    private final WaypointStorage storage;
    private final LangManager lang;
    private final WaypointGui gui;
    private final PartyManager parties;

    /**
     * Codes accepted by the lang subcommand and offered by its tab completion; a normalized code
     * must appear here before it is saved.
     */
    private static final List<String> LANGS = List.of(
            "en_US","en_GB","de_DE","fr_FR","ru_RU","uk_UA","tr_TR","cs_CZ","pl_PL","pt_PT","es_ES","zh_CN","ja_JP"
    );

    /**
     * One GUI instance is built here with the same storage and language manager and is reused by
     * every gui subcommand.
     */
    public WaypointCommand(JavaPlugin plugin, WaypointStorage storage, LangManager lang, PartyManager parties) {
        this.plugin = plugin;
        this.storage = storage;
        this.lang = lang;
        this.parties = parties;
        this.gui = new WaypointGui(plugin, storage, lang);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Senders that are not players get a fixed English reply because the language is resolved
        // per player. Players without waypoint.use get no reply at all.
        if (!(sender instanceof Player p)) { sender.sendMessage("Only players."); return true; }
        if (!p.hasPermission("waypoint.use")) { return true; }

        // lc is resolved once and used for the replies below; only the lang branches resolve the
        // language again after changing it.
        String lc = storage.resolveLang(p);
        String prefix = lang.msg(lc, "prefix");

        if (args.length == 0) {
            p.sendMessage(prefix + lang.msg(lc, "help.1"));
            // Help keys help.1 to help.8 are sent in order; a bare lang also reuses help.8 as its
            // usage line.
            for (int i = 2; i <= 8; i++) p.sendMessage(prefix + lang.msg(lc, "help." + i));
            return true;
        }
        // Locale.ROOT makes ADD and Add match regardless of the server's default locale.
        String sub = args[0].toLowerCase(Locale.ROOT);

        switch (sub) {
            case "add" -> {
                // "add home 10 64 -20" gives args.length 5, the minimum: subcommand, name and
                // three coordinates.
                if (args.length < 5) { p.sendMessage(prefix + lang.msg(lc, "err.usage")); return true; }
                String name = args[1];
                Double x = parseDouble(args[2]);
                Double y = parseDouble(args[3]);
                Double z = parseDouble(args[4]);
                if (x == null || y == null || z == null) { p.sendMessage(prefix + lang.msg(lc, "err.nan")); return true; }

                // optional world
                int idx = 5;
                // Argument 5 counts as a world name unless it starts with --. So "add home 1 2 3
                // --notify" keeps the player's world and parses flags from index 5, while "add
                // home 1 2 3 world_nether --notify" parses them from index 6.
                World w = p.getWorld();
                if (idx < args.length && !args[idx].startsWith("--")) {
                    World ww = Bukkit.getWorld(args[idx]);
                    if (ww == null) { p.sendMessage(prefix + lang.msg(lc, "err.worldNotFound")); return true; }
                    w = ww; idx++;
                }

                // The name and the limit are checked before flags are parsed, so a taken name is
                // reported even when flags are also invalid.
                if (storage.existsNamed(p.getUniqueId(), name)) { p.sendMessage(prefix + lang.msg(lc, "err.nameTaken")); return true; }
                if (!canAddWaypoint(p)) { p.sendMessage(prefix + lang.msg(lc, "err.limitReached").replace("{max}", String.valueOf(getMaxWaypoints(p)))); return true; }

                ParsedFlags flags = parseFlags(Arrays.copyOfRange(args, idx, args.length));
                if (flags.invalidColor) { p.sendMessage(prefix + lang.msg(lc, "err.invalidColor")); return true; }
                if (flags.invalidRadius) { p.sendMessage(prefix + lang.msg(lc, "err.invalidRadius")); return true; }

                // The last argument records creation time in epoch milliseconds.
                NamedWaypoint wp = new NamedWaypoint(name, w.getName(), x, y, z, flags.colorRgb, flags.notify, flags.radius, System.currentTimeMillis());
                storage.putNamed(p.getUniqueId(), wp);
                // Besides saving, the new point goes into history and becomes the tracked waypoint
                // straight away.
                storage.addHistory(p.getUniqueId(), w.getName(), x, y, z);
                storage.setTracked(p.getUniqueId(), wp.getName());

                p.sendMessage(prefix + lang.msg(lc, "ok.added").replace("{name}", wp.getName()));
            }

            case "here" -> {
                if (args.length < 2) { p.sendMessage(prefix + lang.msg(lc, "err.usage")); return true; }
                String name = args[1];
                if (storage.existsNamed(p.getUniqueId(), name)) { p.sendMessage(prefix + lang.msg(lc, "err.nameTaken")); return true; }
                if (!canAddWaypoint(p)) { p.sendMessage(prefix + lang.msg(lc, "err.limitReached").replace("{max}", String.valueOf(getMaxWaypoints(p)))); return true; }

                // Flags for here start right after the name, at index 2.
                ParsedFlags flags = parseFlags(Arrays.copyOfRange(args, 2, args.length));
                if (flags.invalidColor) { p.sendMessage(prefix + lang.msg(lc, "err.invalidColor")); return true; }
                if (flags.invalidRadius) { p.sendMessage(prefix + lang.msg(lc, "err.invalidRadius")); return true; }

                // Coordinates are the player's exact current position, fractions included.
                Location l = p.getLocation();
                NamedWaypoint wp = new NamedWaypoint(name, p.getWorld().getName(), l.getX(), l.getY(), l.getZ(), flags.colorRgb, flags.notify, flags.radius, System.currentTimeMillis());
                storage.putNamed(p.getUniqueId(), wp);
                storage.addHistory(p.getUniqueId(), p.getWorld().getName(), l.getX(), l.getY(), l.getZ());
                storage.setTracked(p.getUniqueId(), wp.getName());

                p.sendMessage(prefix + lang.msg(lc, "ok.added").replace("{name}", wp.getName()));
            }

            case "track" -> {
                if (args.length < 2) { p.sendMessage(prefix + lang.msg(lc, "err.usage")); return true; }
                NamedWaypoint wp = storage.getNamed(p.getUniqueId(), args[1]);
                if (wp == null) { p.sendMessage(prefix + lang.msg(lc, "err.wpNotFound")); return true; }
                storage.setTracked(p.getUniqueId(), wp.getName());
                p.sendMessage(prefix + lang.msg(lc, "ok.tracking").replace("{name}", wp.getName()));
            }
            case "untrack", "stop", "off" -> {
                // Passing null clears tracking; untrack, stop and off are aliases.
                storage.setTracked(p.getUniqueId(), null);
                p.sendMessage(prefix + lang.msg(lc, "ok.untracked"));
            }

            case "del", "delete", "remove" -> {
                if (args.length < 2) { p.sendMessage(prefix + lang.msg(lc, "err.usage")); return true; }
                // removeNamed returns false when the player has no waypoint with that name.
                boolean ok = storage.removeNamed(p.getUniqueId(), args[1]);
                if (!ok) { p.sendMessage(prefix + lang.msg(lc, "err.wpNotFound")); return true; }
                // The reply echoes the name as typed rather than as stored.
                p.sendMessage(prefix + lang.msg(lc, "ok.deleted").replace("{name}", args[1]));
            }

            case "rename" -> {
                if (args.length < 3) { p.sendMessage(prefix + lang.msg(lc, "err.usage")); return true; }
                String oldName = args[1], newName = args[2];
                // The new name is checked first, so rename never lands on a taken name; a false
                // result then means the old name was not found.
                if (storage.existsNamed(p.getUniqueId(), newName)) { p.sendMessage(prefix + lang.msg(lc, "err.nameTaken")); return true; }
                boolean ok = storage.rename(p.getUniqueId(), oldName, newName);
                if (!ok) { p.sendMessage(prefix + lang.msg(lc, "err.wpNotFound")); return true; }
                p.sendMessage(prefix + lang.msg(lc, "ok.renamed").replace("{old}", oldName).replace("{new}", newName));
            }

            case "recolor", "color" -> {
                if (args.length < 3) { p.sendMessage(prefix + lang.msg(lc, "err.usage")); return true; }
                NamedWaypoint wp = storage.getNamed(p.getUniqueId(), args[1]);
                if (wp == null) { p.sendMessage(prefix + lang.msg(lc, "err.wpNotFound")); return true; }
                Integer rgb = parseColor(args[2]);
                if (rgb == null) { p.sendMessage(prefix + lang.msg(lc, "err.invalidColor")); return true; }
                // The edited waypoint is written back with putNamed after the change.
                wp.setColorRgb(rgb); storage.putNamed(p.getUniqueId(), wp);
                // The hex shows six upper-case digits, so 0xFFA500 prints as FFA500; the mask
                // drops any bits above 24.
                p.sendMessage(prefix + lang.msg(lc, "ok.recolored").replace("{name}", wp.getName()).replace("{hex}", String.format("%06X", rgb & 0xFFFFFF)));
            }

            case "notify" -> {
                if (args.length < 3) { p.sendMessage(prefix + lang.msg(lc, "err.usage")); return true; }
                NamedWaypoint wp = storage.getNamed(p.getUniqueId(), args[1]);
                if (wp == null) { p.sendMessage(prefix + lang.msg(lc, "err.wpNotFound")); return true; }
                String mode = args[2].toLowerCase(Locale.ROOT);
                boolean val;
                // toggle flips the current setting, on/true and off/false set it, and any other
                // word is a usage error that saves nothing.
                if (mode.equals("toggle")) val = !wp.isNotifyOnArrive();
                else if (mode.equals("on") || mode.equals("true")) val = true;
                else if (mode.equals("off") || mode.equals("false")) val = false;
                else { p.sendMessage(prefix + lang.msg(lc, "err.usage")); return true; }
                wp.setNotifyOnArrive(val);
                storage.putNamed(p.getUniqueId(), wp);
                String state = val ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF";
                p.sendMessage(prefix + lang.msg(lc, "ok.notifySet").replace("{name}", wp.getName()).replace("{state}", state));
            }

            case "radius" -> {
                if (args.length < 3) { p.sendMessage(prefix + lang.msg(lc, "err.usage")); return true; }
                NamedWaypoint wp = storage.getNamed(p.getUniqueId(), args[1]);
                if (wp == null) { p.sendMessage(prefix + lang.msg(lc, "err.wpNotFound")); return true; }
                Double r = parseDouble(args[2]);
                // The accepted range matches --radius in parseFlags: above 0 and at most 128, so 0
                // or 200 is rejected.
                if (r == null || r <= 0 || r > 128) { p.sendMessage(prefix + lang.msg(lc, "err.invalidRadius")); return true; }
                wp.setArrivalRadius(r); storage.putNamed(p.getUniqueId(), wp);
                p.sendMessage(prefix + lang.msg(lc, "ok.radiusSet").replace("{name}", wp.getName()).replace("{radius}", String.valueOf(r)));
            }

            case "gui" -> {
                // Defaults to the sender's own waypoints; naming a player needs waypoint.other and
                // an exact online name.
                UUID target = p.getUniqueId();
                if (args.length >= 2) {
                    if (!p.hasPermission("waypoint.other")) { p.sendMessage(prefix + lang.msg(lc, "err.noPermOther")); return true; }
                    Player t = Bukkit.getPlayerExact(args[1]);
                    if (t == null) { p.sendMessage(prefix + lang.msg(lc, "err.playerNotFound")); return true; }
                    target = t.getUniqueId();
                }
                gui.open(p, target);
            }

            case "lang", "language" -> {
                if (args.length < 2) { p.sendMessage(prefix + lang.msg(lc, "help.8")); return true; }
                if (args[1].equalsIgnoreCase("auto")) {
                    // auto removes the manual choice, and the reply uses the freshly resolved
                    // language instead of lc.
                    storage.setManualLang(p, null);
                    p.sendMessage(prefix + lang.msg(storage.resolveLang(p), "ok.langAuto"));
                    return true;
                }
                String normalized = lang.normalizeLocale(args[1]);
                // normalizeLocale turns unknown input into en_US, so the typed language must match.
                if (!LANGS.contains(normalized) || !normalized.startsWith(args[1].toLowerCase(Locale.ROOT).split("[_-]")[0] + "_")) { p.sendMessage(prefix + lang.msg(lc, "err.invalidLang")); return true; }
                storage.setManualLang(p, normalized);
                // The confirmation is sent in the newly chosen language.
                p.sendMessage(prefix + lang.msg(storage.resolveLang(p), "ok.langSet").replace("{lang}", normalized));
            }

            case "reload" -> {
                // Without waypoint.reload the command ends silently.
                if (!p.hasPermission("waypoint.reload")) return true;
                // Config is reloaded first, then language files are ensured and reloaded; the
                // reply still uses lc resolved before the reload.
                plugin.reloadConfig();
                lang.ensureLangFiles();
                lang.reloadAll();
                p.sendMessage(prefix + lang.msg(lc, "ok.reloaded"));
            }

            case "party" -> {
                // A missing action becomes "", which fails the check below and yields the usage
                // message.
                String act = args.length < 2 ? "" : args[1].toLowerCase(Locale.ROOT);
                // invite, join and kick name a player, set names one of the sender's waypoints.
                boolean named = List.of("invite", "join", "kick", "set").contains(act);
                // Named actions need a third argument; all others must be create, leave, info or
                // clear.
                if (named ? args.length < 3 : !List.of("create", "leave", "info", "clear").contains(act)) { p.sendMessage(prefix + lang.msg(lc, "err.usage")); return true; }
                // For set and for the unnamed actions, other is the sender, so the null check only
                // fails for invite, join or kick without an exact online match.
                Player other = named && !act.equals("set") ? Bukkit.getPlayerExact(args[2]) : p;
                if (other == null) { p.sendMessage(prefix + lang.msg(lc, "err.playerNotFound")); return true; }
                NamedWaypoint wp = act.equals("set") ? storage.getNamed(p.getUniqueId(), args[2]) : null;
                if (act.equals("set") && wp == null) { p.sendMessage(prefix + lang.msg(lc, "err.wpNotFound")); return true; }
                // Only the party's leader may set or clear its waypoint.
                boolean leader = p.getUniqueId().equals(parties.getLeader(p.getUniqueId()));
                // Info is fetched for every action; for info, success means it was non-null, and
                // the text itself becomes the reply.
                String info = parties.partyInfo(p.getUniqueId());
                // Each branch yields success, which picks the ok.party.<act> or err.party.<act>
                // message key.
                boolean ok = switch (act) {
                    case "create" -> parties.create(p);
                    case "invite" -> parties.invite(p, other);
                    // The party size cap comes from party.maxSize, defaulting to 4.
                    case "join" -> parties.join(p, other.getUniqueId(), plugin.getConfig().getInt("party.maxSize", 4));
                    case "leave" -> parties.leave(p);
                    case "kick" -> parties.kick(p, other.getUniqueId());
                    // The party waypoint copies the stored waypoint's world, coordinates, color
                    // and curve flag; non-leaders get the failure message.
                    case "set" -> { if (leader) parties.setPartyWaypoint(p, wp.getWorld(), wp.getX(), wp.getY(), wp.getZ(), wp.getColorRgb(), wp.isUseCurve()); yield leader; }
                    case "clear" -> { if (leader) parties.clearPartyWaypoint(p); yield leader; }
                    default -> info != null;
                };
                // The invitee is told in their own resolved language.
                if (ok && act.equals("invite")) {
                    String olc = storage.resolveLang(other);
                    other.sendMessage(lang.msg(olc, "prefix") + lang.msg(olc, "party.invited").replace("{leader}", p.getName()));
                }
                // {name} gets the third argument for named actions and is empty otherwise, so a
                // failed "party kick bob" sends err.party.kick with bob.
                p.sendMessage(prefix + (ok && act.equals("info") ? info : lang.msg(lc, (ok ? "ok.party." : "err.party.") + act).replace("{name}", named ? args[2] : "")));
            }

            // Unknown subcommands get the usage message.
            default -> p.sendMessage(prefix + lang.msg(lc, "err.usage"));
        }
        // Always true, so Bukkit never prints the command's usage from plugin.yml.
        return true;
    }

    /**
     * Holds flag results with cyan as the default color and notify off. Invalid values are
     * recorded as booleans so the caller can choose the error message.
     */
    private static class ParsedFlags {
        int colorRgb = 0x00FFFF;
        boolean notify = false;
        double radius = 2.25;
        boolean invalidColor = false;
        boolean invalidRadius = false;
    }

    private ParsedFlags parseFlags(String[] args) {
        ParsedFlags f = new ParsedFlags();
        // The radius default comes from arrival.defaultRadius, falling back to 2.25.
        f.radius = plugin.getConfig().getDouble("arrival.defaultRadius", 2.25);
        // Flags are case-insensitive, and --color and --radius consume the next token. A trailing
        // flag without a value and unknown tokens are ignored. A later valid value overrides an
        // earlier one, but an invalid value keeps its error flag set.
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equalsIgnoreCase("--notify")) {
                f.notify = true;
            } else if (a.equalsIgnoreCase("--color") && i + 1 < args.length) {
                String c = args[++i];
                Integer rgb = parseColor(c);
                if (rgb == null) f.invalidColor = true; else f.colorRgb = rgb;
            } else if (a.equalsIgnoreCase("--radius") && i + 1 < args.length) {
                Double r = parseDouble(args[++i]);
                if (r == null || r <= 0 || r > 128) f.invalidRadius = true; else f.radius = r;
            }
        }
        return f;
    }

    /**
     * Trims and lowercases the input and drops one leading #. Six hex digits parse directly, so
     * "#FF8800" gives 0xFF8800. Otherwise a listed color name applies; anything else, including
     * null, returns null.
     */
    private Integer parseColor(String s) {
        if (s == null) return null;
        String t = s.trim().toLowerCase(Locale.ROOT);
        if (t.startsWith("#")) t = t.substring(1);
        if (t.matches("[0-9a-f]{6}")) return Integer.parseInt(t, 16);
        return switch (t) {
            case "red" -> 0xFF0000;
            case "green" -> 0x00FF00;
            case "blue" -> 0x0000FF;
            case "yellow" -> 0xFFFF00;
            case "orange" -> 0xFFA500;
            case "purple" -> 0x8000FF;
            case "pink" -> 0xFF69B4;
            case "cyan", "aqua" -> 0x00FFFF;
            case "white" -> 0xFFFFFF;
            case "black" -> 0x000000;
            default -> null;
        };
    }

    /**
     * Returns null instead of throwing for any text that cannot be parsed, and for NaN or
     * infinity.
     */
    private Double parseDouble(String s) { try { double d = Double.parseDouble(s); return Double.isFinite(d) ? d : null; } catch (Exception e) { return null; } }

    /**
     * Compares the player's count of stored named waypoints with the cap: with a cap of 5 and 5
     * stored, it returns false.
     */
    private boolean canAddWaypoint(Player p) {
        int max = getMaxWaypoints(p);
        int current = storage.get(p).named.size();
        return current < max;
    }
    /**
     * Returns the highest N among granted waypoint.max.N permissions, never below 1.
     * waypoint.max.3 plus waypoint.max.10 gives 10. Permissions with a false value or a
     * non-numeric suffix are skipped.
     */
    private int getMaxWaypoints(Player p) {
        int best = 1;
        for (PermissionAttachmentInfo pai : p.getEffectivePermissions()) {
            if (!pai.getValue()) continue;
            String perm = pai.getPermission().toLowerCase(Locale.ROOT);
            if (!perm.startsWith("waypoint.max.")) continue;
            String num = perm.substring("waypoint.max.".length());
            try { int n = Integer.parseInt(num); if (n > best) best = n; } catch (Exception ignored) {}
        }
        return best;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        if (!(sender instanceof Player p)) return List.of();
        if (args.length == 1) {
            // Only primary subcommand names are offered, not aliases such as stop or delete.
            return startsWith(List.of("add","here","track","untrack","del","rename","recolor","notify","radius","gui","lang","reload","party"), args[0]);
        }
        if (args[0].equalsIgnoreCase("party") && args.length == 2) {
            return startsWith(List.of("create","invite","join","leave","kick","info","set","clear"), args[1]);
        }
        // Waypoint names are completed only for these exact subcommand names; aliases like delete
        // or color get no suggestions.
        if ((args[0].equalsIgnoreCase("track") || args[0].equalsIgnoreCase("del") ||
                args[0].equalsIgnoreCase("rename") || args[0].equalsIgnoreCase("recolor") ||
                args[0].equalsIgnoreCase("notify") || args[0].equalsIgnoreCase("radius")) && args.length == 2) {
            return startsWith(storage.get(p).named.values().stream().map(NamedWaypoint::getName).toList(), args[1]);
        }
        if (args[0].equalsIgnoreCase("notify") && args.length == 3) {
            return startsWith(List.of("on","off","toggle"), args[2]);
        }
        if (args[0].equalsIgnoreCase("gui") && args.length == 2) {
            // Player names are suggested only to those allowed to open another player's GUI.
            if (!p.hasPermission("waypoint.other")) return List.of();
            return Bukkit.getOnlinePlayers().stream().map(OfflinePlayer::getName)
                    .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(args[1].toLowerCase(Locale.ROOT)))
                    .sorted().collect(Collectors.toList());
        }
        if (args[0].equalsIgnoreCase("lang") && args.length == 2) {
            // auto is offered alongside the supported codes.
            ArrayList<String> out = new ArrayList<>();
            out.add("auto");
            out.addAll(LANGS);
            return startsWith(out, args[1]);
        }
        return List.of();
    }

    /**
     * Filters by case-insensitive prefix and sorts the matches; an empty prefix returns the whole
     * list sorted.
     */
    private List<String> startsWith(List<String> base, String prefix) {
        String p = prefix.toLowerCase(Locale.ROOT);
        return base.stream().filter(s -> s.toLowerCase(Locale.ROOT).startsWith(p)).sorted().collect(Collectors.toList());
    }
}
