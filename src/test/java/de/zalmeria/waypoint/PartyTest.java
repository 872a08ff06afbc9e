/*
 * Drives the party commands through a Console, where each run line names the acting player and
 * returns the lines players were sent, each tagged with the receiver's name. The setup leaves
 * Steve leading a party with Alex, Steve holding a red waypoint named home, and Bob outside the
 * party. Each test then checks who may invite, set, kick or join, and when a member is shown the
 * party waypoint.
 */
package de.zalmeria.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Parties typed by three players into the stand-in server, then the rules PartyManager rests on. */
class PartyTest {
    @TempDir File dir;
    Console c;

    @BeforeEach
    void start() throws Exception {
        c = new Console(dir);
        for (String p : new String[] {"Steve", "Alex", "Bob"}) c.run("join " + p);
        // Steve's home is red, so dust tagged #FF0000 in a later tick can only come from this
        // waypoint.
        c.run("Steve /waypoint add home 10.5 64 0.5 --color red");
        c.run("Steve /waypoint party create");
        c.run("Steve /waypoint party invite Alex");
        c.run("Alex /waypoint party join Steve");
    }

    /**
     * Counts the output lines that contain part, such as how many dust particles one player was
     * shown over some ticks.
     */
    static long lines(String out, String part) { return out.lines().filter(l -> l.contains(part)).count(); }

    @Test
    void memberWithoutOwnWaypointIsGuidedToThePartyWaypoint() {
        assertTrue(c.run("Steve /waypoint party invite Bob").contains("[Bob] [Waypoint] Steve invited you to a party. Join with /waypoint party join Steve"));
        assertTrue(c.run("Steve /waypoint party set home").contains("Party waypoint set to home."));
        // Alex tracks nothing of his own, so the 18 red dust lines over five ticks come from the
        // party waypoint that Steve set.
        assertEquals(18, lines(c.run("tick 5"), "[Alex] particle REDSTONE #FF0000 size 1.25 at world "));
        assertTrue(c.run("Alex /waypoint party info").contains("[Alex] [Waypoint] Leader: Steve Members: Steve, Alex"));
        c.run("Alex /waypoint add own 0.5 64 10.5");
        // Alex's own waypoint, added without --color, takes over from the party one, so the 18
        // lines now carry #00FFFF.
        assertEquals(18, lines(c.run("tick 5"), "[Alex] particle REDSTONE #00FFFF"));
        c.run("Alex /waypoint untrack");
        c.run("move Alex world_nether 0 32 0");
        // With his own waypoint untracked, only the party waypoint is left, and it lies in the
        // overworld, so Alex in the nether is shown nothing.
        assertEquals(0, lines(c.run("tick 5"), "[Alex]"));
        assertTrue(c.run("Alex /waypoint party leave").contains("You left the party."));
        c.run("move Alex world 0.5 64 0.5");
        // Alex is back in the overworld but no longer in the party, so he has nothing to follow.
        assertEquals(0, lines(c.run("tick 5"), "[Alex]"));
        assertEquals("[Steve] tab: clear, create, info, invite, join, kick, leave, set\n", c.run("Steve tab /waypoint party "));
    }

    @Test
    void onlyTheLeaderInvitesSetsAndKicksButIsNotKicked() {
        assertTrue(c.run("Alex /waypoint party invite Bob").contains("Only a party leader can invite"));
        c.run("Alex /waypoint add a 1 64 1");
        assertTrue(c.run("Alex /waypoint party set a").contains("Only the party leader can set"));
        assertTrue(c.run("Steve /waypoint party kick Steve").contains("Only the leader can kick"));
        assertTrue(c.run("Steve /waypoint party kick Nobody").contains("Player not found."));
        assertTrue(c.run("Steve /waypoint party kick Alex").contains("Kicked Alex from the party."));
        assertTrue(c.run("Alex /waypoint party info").contains("You are not in a party."));
    }

    @Test
    void joinNeedsAnInviteAndRoomUnderTheCap() throws Exception {
        assertTrue(c.run("Bob /waypoint party join Steve").contains("You have no invite from Steve"));
        Path cfg = dir.toPath().resolve("config.yml");
        // The party already holds Steve and Alex, so lowering maxSize to 2 leaves no room, and the
        // reload makes the edited file take effect.
        Files.writeString(cfg, Files.readString(cfg).replace("maxSize: 4", "maxSize: 2"));
        c.run("perm Steve waypoint.reload");
        c.run("Steve /waypoint reload");
        c.run("Steve /waypoint party invite Bob");
        assertTrue(c.run("Bob /waypoint party join Steve").contains("the party is full"));
    }

    @Test
    void theLeaderLeavingDissolvesThePartyAndDropsItsWaypoint() {
        c.run("Steve /waypoint party set home");
        // Steve untracks his own home first, so the empty tick below shows that the party waypoint
        // was dropped for both players.
        c.run("Steve /waypoint untrack");
        assertTrue(c.run("Steve /waypoint party leave").contains("You left the party."));
        assertTrue(c.run("Alex /waypoint party info").contains("You are not in a party."));
        assertEquals("", c.run("tick 5"));
    }
}
