/*
 * Runs each player-facing command of the waypoint plug-in through a Console and checks both the
 * chat replies and the per-player YAML file. It then pins down the rules behind those commands:
 * parsing, limits, locale fallback, history, ground search and GUI paging. Each test starts from a
 * fresh data folder with Steve online. Helpers count matching output lines, reread a player's
 * saved file from disk, and edit config.yml before a reload. Because the file is reread from disk,
 * the asserts on it expect every command to be written out by the time run returns.
 */
package de.zalmeria.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalmeria.waypoint.lang.LangManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Each job of shared/jobs.md, typed into the stand-in server that loads the plug-in, then the rules they rest on. */
class WaypointJobsTest {
    @TempDir File dir;
    Console c;

    @BeforeEach
    void start() throws Exception {
        c = new Console(dir);
        c.run("join Steve");
    }

    /**
     * Counts the output lines that contain part, such as the particle lines one player was shown.
     */
    static long lines(String out, String part) { return out.lines().filter(l -> l.contains(part)).count(); }

    /**
     * Loads players/<uuid>.yml afresh on each call, so it shows what was last written to disk. The
     * player must be online, since the UUID comes from getPlayerExact.
     */
    private YamlConfiguration playerFile(String name) {
        return YamlConfiguration.loadConfiguration(new File(dir, "players/" + Bukkit.getPlayerExact(name).getUniqueId() + ".yml"));
    }

    /** Edits config.yml in the data folder and has Steve reload it. */
    private void setConfig(String from, String to) throws IOException {
        // A plain text replace: when from is absent the file stays as it was and only the reload
        // happens, which the locale test relies on by passing two empty strings.
        Path cfg = dir.toPath().resolve("config.yml");
        Files.writeString(cfg, Files.readString(cfg).replace(from, to));
        c.run("perm Steve waypoint.reload");
        c.run("Steve /waypoint reload");
    }

    @Test
    void startAndStop() {
        // Starting the plug-in writes the default config and both language files into the data
        // folder.
        assertTrue(new File(dir, "config.yml").isFile() && new File(dir, "lang/en_US.yml").isFile() && new File(dir, "lang/de_DE.yml").isFile());
        c.run("Steve /waypoint add home 10 64 10");
        assertEquals(18, lines(c.run("tick 5"), "[Steve] particle"));
        File file = new File(dir, "players/" + Bukkit.getPlayerExact("Steve").getUniqueId() + ".yml");
        // The file is deleted while Steve is online, so finding it again after stop shows that
        // player data is written on shutdown.
        assertTrue(file.delete());
        c.run("stop");
        assertTrue(file.isFile());
        // Home was still tracked, yet after stop further ticks draw nothing.
        assertEquals("", c.run("tick 10"));
    }

    @Test
    void helpInThePlayersLanguage() {
        c.run("join Hans de_de");
        String out = c.run("Hans /waypoint");
        // Hans's client locale, de_de, selects German, so all eight help lines carry the
        // [Wegpunkt] prefix.
        assertEquals(8, lines(out, "[Hans] [Wegpunkt] /waypoint "));
        assertTrue(out.endsWith("/waypoint lang <Code|auto>\n"));
    }

    @Test
    void addAtCoordinates() {
        // The optional world comes after the three coordinates and before the flags, and a new
        // waypoint is tracked at once.
        assertTrue(c.run("Steve /waypoint add home 10 64 -5 world_nether --color #FF8800 --notify --radius 4").contains("Waypoint home saved and tracked."));
        YamlConfiguration y = playerFile("Steve");
        assertEquals("world_nether", y.getString("named.home.world", null));
        assertEquals(0xFF8800, y.getInt("named.home.colorRgb", 0));
        assertTrue(y.getBoolean("named.home.notifyOnArrive", false));
        assertEquals(4.0, y.getDouble("named.home.arrivalRadius"));
        assertEquals("home", y.getString("tracked", null));
        // Each add appends one history entry.
        assertEquals(1, y.getList("history").size());
    }

    @Test
    void addHere() {
        c.run("move Steve world 7.5 64 -3.5");
        // here takes its coordinates from the player's position, so the saved x and z are 7.5 and
        // -3.5.
        assertTrue(c.run("Steve /waypoint here camp --color red").contains("Waypoint camp saved and tracked."));
        YamlConfiguration y = playerFile("Steve");
        assertEquals(7.5, y.getDouble("named.camp.x"));
        assertEquals(-3.5, y.getDouble("named.camp.z"));
        assertEquals(0xFF0000, y.getInt("named.camp.colorRgb", 0));
        assertEquals(1, y.getList("history").size());
    }

    @Test
    void trackAndUntrack() {
        c.run("perm Steve waypoint.max.2");
        c.run("Steve /waypoint add a 1 64 1");
        c.run("Steve /waypoint add b 2 64 2");
        // Names match ignoring case: A finds a, and both the reply and the tracked key use the
        // stored name a.
        assertTrue(c.run("Steve /waypoint track A").contains("Now tracking a."));
        assertEquals("a", playerFile("Steve").getString("tracked", null));
        assertTrue(c.run("Steve /waypoint track zzz").contains("Waypoint not found."));
        // off is accepted in place of untrack and removes the tracked key from the file.
        assertTrue(c.run("Steve /waypoint off").contains("Tracking stopped."));
        assertNull(playerFile("Steve").getString("tracked", null));
    }

    @Test
    void deleteClearsTracking() {
        c.run("Steve /waypoint add home 1 64 1");
        // remove and del both delete a waypoint, and deleting the tracked one also clears tracked.
        assertTrue(c.run("Steve /waypoint remove home").contains("Waypoint home deleted."));
        assertNull(playerFile("Steve").getString("tracked", null));
        assertTrue(c.run("Steve /waypoint del home").contains("Waypoint not found."));
    }

    @Test
    void renameTakesTrackingAlong() {
        c.run("perm Steve waypoint.max.2");
        c.run("Steve /waypoint add a 1 64 1");
        c.run("Steve /waypoint add b 2 64 2");
        // A collides with a because names compare ignoring case.
        assertTrue(c.run("Steve /waypoint rename b A").contains("already exists"));
        assertTrue(c.run("Steve /waypoint rename x y").contains("Waypoint not found."));
        // b was tracked as the last one added, so renaming it moves tracked to c, and its
        // coordinates move with it.
        assertTrue(c.run("Steve /waypoint rename b c").contains("Renamed b to c."));
        YamlConfiguration y = playerFile("Steve");
        assertEquals("c", y.getString("tracked", null));
        assertEquals(2.0, y.getDouble("named.c.x"));
        assertNull(y.get("named.b"));
    }

    @Test
    void recolorRepliesWithHex() {
        c.run("Steve /waypoint add home 1 64 1");
        // The command is also accepted as color; the named colour purple is saved and echoed in
        // hex.
        assertTrue(c.run("Steve /waypoint color home purple").contains("Color of home set to #8000FF."));
        assertEquals(0x8000FF, playerFile("Steve").getInt("named.home.colorRgb", 0));
    }

    @Test
    void arrivalNoticeOnOffToggle() {
        c.run("Steve /waypoint add home 1 64 1");
        // Without --notify the notice starts off, so toggle turns it ON.
        assertTrue(c.run("Steve /waypoint notify home toggle").contains("Arrival notice for home: ON"));
        assertTrue(playerFile("Steve").getBoolean("named.home.notifyOnArrive", false));
        assertTrue(c.run("Steve /waypoint notify home off").contains("home: OFF"));
        // Values other than on, off and toggle are refused with the usage message.
        assertTrue(c.run("Steve /waypoint notify home maybe").contains("Wrong usage."));
    }

    @Test
    void arrivalRadius() {
        c.run("Steve /waypoint add home 1 64 1");
        // 128 is the largest radius accepted; 128.5 is refused and leaves the saved radius at 128.
        assertTrue(c.run("Steve /waypoint radius home 128").contains("Arrival radius of home set to 128.0."));
        assertTrue(c.run("Steve /waypoint radius home 128.5").contains("at most 128"));
        assertEquals(128.0, playerFile("Steve").getDouble("named.home.arrivalRadius"));
    }

    @Test
    void limitIsTheLargestGrantedNAtLeastOne() {
        assertTrue(c.run("Steve /waypoint add a 1 64 1").contains("saved"));
        // With no waypoint.max.N permission granted, the limit is one.
        assertTrue(c.run("Steve /waypoint add b 1 64 1").contains("limit of 1 waypoints"));
        c.run("perm Steve waypoint.max.2");
        // The limit is the largest N among the granted waypoint.max.N permissions. The negated 9
        // and the non-numeric lots are skipped, which leaves 2.
        c.run("perm Steve waypoint.max.9 false");
        c.run("perm Steve waypoint.max.lots");
        assertTrue(c.run("Steve /waypoint add b 1 64 1").contains("saved"));
        assertTrue(c.run("Steve /waypoint here c").contains("limit of 2 waypoints"));
    }

    @Test
    void guiTracksAndDeletesByClick() {
        c.run("perm Steve waypoint.max.2");
        c.run("Steve /waypoint add a 1 64 1");
        c.run("Steve /waypoint add b 2 64 2");
        String out = c.run("Steve /waypoint gui");
        // Waypoints fill the 54-slot menu from slot 0 in the order they were added. b, added last,
        // is tracked and shown as a compass.
        assertTrue(out.contains("inventory 'Waypoints' (54 slots)") && out.contains("slot 1: COMPASS b (TRACKING)") && out.contains("slot 48: BOOK Help"));
        // A plain click on slot 0 tracks a and redraws the menu.
        out = c.run("click Steve 0");
        assertTrue(out.startsWith("click cancelled") && out.contains("slot 0: COMPASS a (TRACKING)"));
        // A shift-right click deletes b, so slot 1 disappears and named.b is gone from the file.
        out = c.run("click Steve 1 shift-right");
        assertTrue(out.startsWith("click cancelled") && !out.contains("slot 1:"));
        assertNull(playerFile("Steve").get("named.b"));
        c.run("join Alex");
        // Opening another player's menu with gui <name> needs waypoint.other.
        assertTrue(c.run("Alex /waypoint gui Steve").contains("You may not open other players' waypoints."));
        c.run("perm Alex waypoint.other");
        assertTrue(c.run("Alex /waypoint gui Steve").contains("[Alex]   slot 0: COMPASS a (TRACKING)"));
    }

    @Test
    void languageManualAutoAndInvalid() {
        // de is widened to de_DE and saved under lang, and later replies come in German.
        assertTrue(c.run("Steve /waypoint lang de").contains("Sprache auf de_DE gesetzt."));
        assertTrue(c.run("Steve /waypoint track x").contains("[Wegpunkt] Wegpunkt nicht gefunden."));
        assertEquals("de_DE", playerFile("Steve").getString("lang", null));
        assertTrue(c.run("Steve /waypoint lang klingon").contains("Unbekannte Sprache."));
        // auto removes the saved code, so the reply follows Steve's client language again.
        assertTrue(c.run("Steve /waypoint lang auto").contains("Language now follows your client."));
        assertNull(playerFile("Steve").getString("lang", null));
    }

    @Test
    void reloadReadsConfigAgain() throws IOException {
        // Reload sends no reply; its effect shows only through the menu title read from the
        // config.
        assertEquals("", c.run("Steve /waypoint reload"));
        setConfig("&bWaypoints", "&aMine");
        // The title &aMine shows in the output as Mine, without its colour code.
        assertTrue(c.run("Steve /waypoint gui").contains("inventory 'Mine'"));
    }

    @Test
    void tabCompletion() {
        c.run("Steve /waypoint add home 1 64 1");
        // Subcommands are filtered by the typed prefix and sorted.
        assertEquals("[Steve] tab: radius, recolor, reload, rename\n", c.run("Steve tab /waypoint r"));
        // Waypoint names are offered when they match the typed prefix ignoring case.
        assertEquals("[Steve] tab: home\n", c.run("Steve tab /waypoint track H"));
        assertEquals("[Steve] tab: off, on, toggle\n", c.run("Steve tab /waypoint notify home "));
        assertEquals("[Steve] tab: de_DE\n", c.run("Steve tab /waypoint lang de"));
        c.run("join Alex");
        // Without waypoint.other no player names are offered; with it, the online players are
        // offered in sorted order.
        assertEquals("[Steve] tab: \n", c.run("Steve tab /waypoint gui "));
        c.run("perm Steve waypoint.other");
        assertEquals("[Steve] tab: Alex, Steve\n", c.run("Steve tab /waypoint gui "));
    }

    @Test
    void navigationDrawsColouredDustInTheSameWorldOnly() {
        // Steve stands at spawn, 0.5 64 0.5, and home lies 10 blocks along x. The dust runs from x
        // 1.50 to 10.50 at the ground height 64 plus 0.15, giving 18 particles over five ticks.
        c.run("Steve /waypoint add home 10.5 64 0.5 --color #123456");
        String out = c.run("tick 5");
        assertEquals(18, lines(out, "[Steve] particle REDSTONE #123456 size 1.25 at world "));
        assertTrue(out.contains("at world 1.50 64.15 0.50") && out.contains("at world 10.50 64.15 0.50"));
        c.run("move Steve world_nether 0 32 0");
        // Once the player is in another world than the waypoint, no dust is drawn.
        assertEquals("", c.run("tick 5"));
    }

    @Test
    void arrivalIsAnnouncedOnceAndStopsTracking() {
        c.run("Steve /waypoint add home 10.5 64 0.5 --notify");
        // At spawn, 10 blocks from home, no arrival is announced.
        assertEquals(0, lines(c.run("tick 5"), "reached"));
        c.run("move Steve world 10 64 0.5");
        // 0.5 blocks from home counts as arrival, so the message and a level-up sound are sent.
        // Tracking then stops because autoStopOnArrive is true in the default config, so the next
        // tick is empty.
        assertEquals("[Steve] [Waypoint] You have reached home!\n[Steve] sound ENTITY_PLAYER_LEVELUP\n", c.run("tick 5"));
        assertNull(playerFile("Steve").getString("tracked", null));
        assertEquals("", c.run("tick 5"));
    }

    @Test
    void restartReadsEverythingBack() throws Exception {
        c.run("perm Steve waypoint.max.2");
        c.run("Steve /waypoint add home 10 64 10 --color red --notify --radius 3");
        // The dot in mine.b stays part of a single name, which is still whole after the restart.
        c.run("Steve /waypoint add mine.b -5.5 12 7 world_nether");
        c.run("Steve /waypoint track home");
        c.run("Steve /waypoint lang de");
        c.run("stop");
        // A new Console over the same folder starts the plug-in afresh, so everything read below
        // comes from the saved files.
        c = new Console(dir);
        c.run("join Steve");
        String out = c.run("Steve /waypoint gui");
        assertTrue(out.contains("slot 0: COMPASS home (TRACKING) | World: world | Coords: 10 64 10 | Color: #FF0000 | Notify: ON | Radius: 3.0"));
        // -5.5 is shown as -5, and the German title comes from the saved lang code.
        assertTrue(out.contains("slot 1: FILLED_MAP mine.b | World: world_nether | Coords: -5 12 7") && out.contains("Benannte Wegpunkte"));
        // Slot 49 opens the history, newest first: #1 is mine.b in the nether, #2 is home.
        out = c.run("click Steve 49");
        assertTrue(out.contains("slot 0: PAPER History #1 | World: world_nether") && out.contains("slot 1: PAPER History #2 | World: world | Coords: 10 64 10"));
    }

    // ==== The rules the jobs rest on ====

    @Test
    void flagAndColourParsingAndTheirErrors() {
        // add needs all three coordinates; with two, the usage message is sent.
        assertTrue(c.run("Steve /waypoint add home 1 64").contains("Wrong usage."));
        assertTrue(c.run("Steve /waypoint add home 1 y 1").contains("Coordinates must be numbers."));
        assertTrue(c.run("Steve /waypoint add home 1 64 1 nowhere").contains("World not found."));
        // A hex colour needs six digits, so #FFF is refused.
        assertTrue(c.run("Steve /waypoint add home 1 64 1 --color #FFF").contains("Invalid color."));
        assertTrue(c.run("Steve /waypoint add home 1 64 1 --radius 0").contains("greater than 0"));
        // A non-numeric radius gets the same reply as zero.
        assertTrue(c.run("Steve /waypoint here home --radius x").contains("greater than 0"));
        // Flag names ignore case, the # is optional, and 128 is accepted as a radius.
        assertTrue(c.run("Steve /waypoint add home 1 64 1 --COLOR 00ff7f --radius 128").contains("saved"));
        // HOME would also exceed the limit of one, but the name clash is reported first.
        assertTrue(c.run("Steve /waypoint add HOME 1 64 1").contains("already exists"), "a taken name is reported before the limit");
        assertEquals(0x00FF7F, playerFile("Steve").getInt("named.home.colorRgb", 0));
        assertTrue(c.run("Steve /waypoint recolor home #00ff7").contains("Invalid color."));
    }

    @Test
    void localesNormaliseAndMissingTextFallsBackToEnglish() throws IOException {
        // EN-gb becomes en_GB, ja becomes ja_JP and pt_br becomes pt_PT. A region that is not
        // mapped falls back to en_US rather than to its language's other file: de_AT gives en_US,
        // not de_DE, and so does blank input.
        LangManager lang = new LangManager(null);
        assertEquals("en_GB", lang.normalizeLocale("EN-gb"));
        assertEquals("ja_JP", lang.normalizeLocale("ja"));
        assertEquals("pt_PT", lang.normalizeLocale("pt_br"));
        assertEquals("en_US", lang.normalizeLocale("de_AT"));
        assertEquals("en_US", lang.normalizeLocale(" "));
        // The de_DE file now holds only a prefix. The empty replace leaves config.yml unchanged
        // and just triggers the reload that reads this file.
        Files.writeString(dir.toPath().resolve("lang/de_DE.yml"), "prefix: '[DE] '\n");
        setConfig("", "");
        c.run("join Hans de_de");
        // Hans gets the German prefix, while keys missing from his file come in English.
        assertTrue(c.run("Hans /waypoint track x").contains("[Hans] [DE] Waypoint not found."));
        c.run("join Pierre fr_fr");
        // With no fr_FR file, Pierre gets English text and the English prefix.
        assertTrue(c.run("Pierre /waypoint track x").contains("[Pierre] [Waypoint] Waypoint not found."));
    }

    @Test
    void historyKeepsTheNewestMaxEntries() throws IOException {
        // With maxEntries 2, adding w1 to w3 keeps two entries, newest first, so entry 0 has x 3.0
        // from w3.
        setConfig("maxEntries: 36", "maxEntries: 2");
        c.run("perm Steve waypoint.max.3");
        for (String n : new String[] {"1", "2", "3"}) c.run("Steve /waypoint add w" + n + " " + n + " 64 0");
        YamlConfiguration y = playerFile("Steve");
        assertEquals(2, y.getList("history").size());
        assertEquals(3.0, ((java.util.Map<?, ?>) y.getList("history").get(0)).get("x"));
    }

    @Test
    void withoutAutoStopArrivalIsAnnouncedOnceUntilTrackedAgain() throws IOException {
        setConfig("autoStopOnArrive: true", "autoStopOnArrive: false");
        // Without auto-stop, tracking and dust go on after arrival, but the message comes only
        // once; tracking home again allows it once more.
        c.run("Steve /waypoint add home 10.5 64 0.5 --notify");
        c.run("move Steve world 10 64 0.5");
        String out = c.run("tick 5");
        assertTrue(lines(out, "You have reached home!") == 1 && lines(out, "particle") > 0);
        out = c.run("tick 5");
        assertTrue(lines(out, "reached") == 0 && lines(out, "particle") > 0);
        c.run("Steve /waypoint track home");
        assertEquals(1, lines(c.run("tick 5"), "You have reached home!"));
    }

    @Test
    void groundSearchLiftsDustToTheSurfaceAndSkipsMidair() throws IOException {
        c.run("perm Steve waypoint.max.2");
        // deep lies at y 52 inside the stone below the ground at 64, so its dust is lifted to the
        // first air block, giving 64.15.
        c.run("Steve /waypoint add deep 0.5 52 12.5");
        String out = c.run("tick 5");
        assertTrue(!out.isEmpty() && out.lines().allMatch(l -> l.contains(" 64.15 ")), out);
        c.run("Steve /waypoint add sky 20.5 90 0.5");
        // Steve and sky are both at y 90 in the air, so with showOnlyOnGround on, the midair dust
        // is skipped and the tick prints nothing.
        c.run("move Steve world 0.5 90 0.5");
        assertEquals("", c.run("tick 5"));
        // With the setting off, all 18 particles are drawn at their own height, in #00FFFF, the
        // colour used when no --color is given.
        setConfig("showOnlyOnGround: true", "showOnlyOnGround: false");
        assertEquals(18, lines(c.run("tick 5"), "particle REDSTONE #00FFFF size 1.25 at world "));
    }

    @Test
    void guiPagesAndNamesHistoryEntries() {
        c.run("perm Steve waypoint.max.60");
        // p0 to p45 plus last make 47 waypoints. A page holds 45, so page two shows only p45 and
        // last.
        for (int i = 0; i < 46; i++) c.run("Steve /waypoint add p" + i + " " + i + " 64 0");
        c.run("Steve /waypoint add last 120.9 64 -40.2");
        c.run("Steve /waypoint gui");
        // Slot 53 turns to the next page, where last, as the tracked waypoint, is shown as a
        // compass.
        String out = c.run("click Steve 53");
        assertTrue(out.contains("slot 0: FILLED_MAP p45") && out.contains("slot 1: COMPASS last") && !out.contains("slot 2:"));
        // Slot 45 turns back to page one, which ends with p44 in slot 44.
        out = c.run("click Steve 45");
        assertTrue(out.startsWith("click cancelled") && out.contains("slot 44: FILLED_MAP p44"));
        // Slot 49 opens the history, whose newest entry, at 120.9 64 -40.2, sits in slot 0.
        // Clicking it saves that place under a name built from x and z cut toward zero,
        // wp-120--40. The second click finds that name taken and saves and tracks wp-120--40-2.
        c.run("click Steve 49");
        c.run("click Steve 0");
        out = c.run("click Steve 0");
        assertTrue(out.startsWith("click cancelled"));
        YamlConfiguration y = playerFile("Steve");
        assertEquals("wp-120--40-2", y.getString("tracked", null));
        assertEquals(-40.2, y.getDouble("named.wp-120--40.z"));
        // A click past the 54 slots redraws no menu.
        assertFalse(c.run("click Steve 60").contains("inventory"));
    }
}
