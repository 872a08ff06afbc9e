/*
 * Keeps in-memory parties keyed by player UUID: a leader creates a party, invites players who are
 * in no party, and an invited player joins. Two maps must stay in step: leaderToParty holds each
 * party under its leader, and memberToLeader points every non-leader member at that leader. The
 * leader is counted in the party's member set but has no entry in memberToLeader. Pending invites
 * are kept per target, and one party waypoint per leader, which members reach through getLeader.
 */
package de.zalmeria.waypoint.party;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PartyManager {

    public static class Party {
        public final UUID leader;
        /**
         * Insertion-ordered, so the leader is listed first; the leader is added on creation, kick
         * refuses to remove the leader, and the leader leaving dissolves the party.
         */
        public final Set<UUID> members = new LinkedHashSet<>();
        public Party(UUID leader) { this.leader = leader; members.add(leader); }
    }

    // Party state
    private final Map<UUID, Party> leaderToParty = new HashMap<>();
    private final Map<UUID, UUID>  memberToLeader = new HashMap<>();
    private final Map<UUID, Set<UUID>> invites  = new HashMap<>(); // target -> leaders who invited


    public static class PartyWaypoint{
        public final String world;
        public final double x, y, z;
        public final int colorRgb;
        public final boolean useCurve;

        public PartyWaypoint(String world, double x, double y, double z, int colorRgb, boolean useCurve) {
            this.world = world; this.x=x; this.y=y; this.z=z;
            this.colorRgb = colorRgb; this.useCurve = useCurve;
        }
    }

    private final Map<UUID, PartyWaypoint> partyWaypoint = new HashMap<>(); // leader -> wp

    public boolean hasParty(UUID player) {
        return memberToLeader.containsKey(player) || leaderToParty.containsKey(player);
    }

    public UUID getLeader(UUID player) {
        // Leaders have no memberToLeader entry, so they are found through leaderToParty first;
        // returns null for a player in no party.
        if (leaderToParty.containsKey(player)) return player;
        return memberToLeader.get(player);
    }

    public Party getParty(UUID player) {
        UUID leader = getLeader(player);
        if (leader == null) return null;
        return leaderToParty.get(leader);
    }

    public boolean create(Player p) {
        if (hasParty(p.getUniqueId())) return false;
        Party party = new Party(p.getUniqueId());
        leaderToParty.put(p.getUniqueId(), party);
        return true;
    }

    public boolean invite(Player leader, Player target) {
        // Only the party's leader may invite, and the target must not be in or lead a party;
        // repeated invites from one leader collapse into a single set entry.
        Party party = getParty(leader.getUniqueId());
        if (party == null || !party.leader.equals(leader.getUniqueId())) return false;   // nur Leader
        if (hasParty(target.getUniqueId())) return false;                                // Ziel muss frei sein
        invites.computeIfAbsent(target.getUniqueId(), k -> new LinkedHashSet<>()).add(leader.getUniqueId());
        return true;
    }

    public boolean join(Player target, UUID leaderId, int maxPartySize) {
        if (hasParty(target.getUniqueId())) return false;
        Party party = leaderToParty.get(leaderId);
        if (party == null) return false;

        // The immutable Set.of() fallback is never modified, because an empty set fails the
        // contains check just below.
        Set<UUID> inv = invites.getOrDefault(target.getUniqueId(), Set.of());
        if (!inv.contains(leaderId)) return false;

        // The size includes the leader: with maxPartySize 4, a leader plus three members already
        // gives 4, so a further player is refused.
        if (party.members.size() >= maxPartySize) return false;

        party.members.add(target.getUniqueId());
        memberToLeader.put(target.getUniqueId(), leaderId);
        // Only this leader's invite is consumed; invites from other leaders stay, and the target's
        // map entry is dropped once its set is empty.
        inv.remove(leaderId);
        if (inv.isEmpty()) invites.remove(target.getUniqueId());
        return true;
    }

    public boolean leave(Player p) {
        UUID id = p.getUniqueId();
        UUID leader = getLeader(id);
        if (leader == null) return false;
        Party party = leaderToParty.get(leader);
        if (party == null) return false;

        // Leader verlässt: Party auflösen, alle rausschmeißen
        if (leader.equals(id)) {
            // Iterates a copy of the members and clears each back-pointer, then drops the party
            // and its waypoint together.
            for (UUID m : new ArrayList<>(party.members)) memberToLeader.remove(m);
            leaderToParty.remove(leader);
            partyWaypoint.remove(leader);
            return true;
        }

        party.members.remove(id);
        memberToLeader.remove(id);
        return true;
    }

    public boolean kick(Player leader, UUID member) {
        Party party = getParty(leader.getUniqueId());
        if (party == null || !party.leader.equals(leader.getUniqueId())) return false;
        if (member.equals(party.leader)) return false;
        if (!party.members.contains(member)) return false;
        party.members.remove(member);
        memberToLeader.remove(member);
        return true;
    }

    public void setPartyWaypoint(Player leader, String world, double x, double y, double z, int colorRgb, boolean useCurve) {
        // Stored under the caller's UUID and replaces any earlier one; getPartyWaypoint resolves
        // members to their leader, so only a waypoint stored under a leader's UUID reaches the
        // party.
        partyWaypoint.put(leader.getUniqueId(), new PartyWaypoint(world,x,y,z,colorRgb,useCurve));
    }
    public void clearPartyWaypoint(Player leader) {
        partyWaypoint.remove(leader.getUniqueId());
    }
    public PartyWaypoint getPartyWaypoint(UUID member) {
        UUID leader = getLeader(member);
        if (leader == null) return null;
        return partyWaypoint.get(leader);
    }

    public String partyInfo(UUID player) {
        Party p = getParty(player);
        if (p == null) return null;
        String leaderName = name(p.leader);
        String members = p.members.stream().map(this::name).reduce((a,b)->a + ", " + b).orElse("-");
        return "Leader: " + leaderName + " Members: " + members;
    }

    private String name(UUID u) {
        Player p = Bukkit.getPlayer(u);
        // Players who are not online are shown by the first 8 characters of their UUID string.
        return p != null ? p.getName() : u.toString().substring(0,8);
    }
}
