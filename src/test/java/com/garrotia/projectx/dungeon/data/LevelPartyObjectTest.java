package com.garrotia.projectx.dungeon.data;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The party rules that the level party checks before the elevator, invitations and revivals.
 */
public class LevelPartyObjectTest
{
    /** Each player owes the full elevator cost for their own entry unless someone pays it, and
     * an even share, rounded up, of each entry they pay for. */
    @Test
    public void elevatorCostSharesAndOwnEntry ()
    {
        LevelPartyObject party = createParty();
        party.elevatorCost = 9;
        party.energy.get(2).addPayer(100, false);
        party.energy.get(2).addPayer(300, true);
        party.energy.get(3).addPayer(100, false);
        // For oid 100: 9 for its own unpaid entry, ceil(9 / 2) = 5 for entry 2 shared with 300,
        // and 9 for entry 3, which it pays alone.
        assertEquals(9 + 5 + 9, party.getTotalElevatorCost(100));
        // Oid 200's entry is paid by others and it pays for no entry.
        assertEquals(0, party.getTotalElevatorCost(200));
        // Oid 300's own entry is paid by 100; it owes only its share of entry 2, 5.
        assertEquals(5, party.getTotalElevatorCost(300));
        assertEquals(0, party.getTotalElevatorCost(999));
    }

    /** Below its limit and unrestricted the party is open; only its leader may invite to an
     * invite-only party; at the limit, or restricted, nobody may. */
    @Test
    public void invitationsAndOpenness ()
    {
        LevelPartyObject party = createParty();
        // Three members under a limit of 4 leaves room for one more.
        party.memberLimit = 4;
        party.inviteOnly = true;
        assertTrue(party.canInvite(true));
        assertFalse(party.canInvite(false));
        assertTrue(party.isOpen());
        party.restricted = true;
        assertFalse(party.canInvite(true));
        assertFalse(party.isOpen());
        party.restricted = false;
        // A limit equal to the member count closes the party.
        party.memberLimit = 3;
        assertFalse(party.canInvite(true));
        assertFalse(party.isOpen());
    }

    /** Only a fallen member who may be revived has a revive cost: that of its energy entry. */
    @Test
    public void reviveCost ()
    {
        LevelPartyObject party = createParty();
        party.health.get(1).current = 0;
        party.health.get(2).current = 1;
        party.health.get(3).current = 0;
        // Member 3 has fallen too, but setting status bit 2 leaves it with no revive cost.
        party.status.get(3).set(2, true);
        assertEquals(30, party.getReviveCost(100));
        // The same member looked up by its key gives the same cost.
        assertEquals(30, party.getReviveCost(party.getMember(100).getKey()));
        assertEquals(-1, party.getReviveCost(200));
        assertEquals(-1, party.getReviveCost(300));
        assertEquals(-1, party.getReviveCost(999));
    }

    /** Three members (ids 1 to 3, player oids 100 to 300) with full health and no payers. */
    protected static LevelPartyObject createParty ()
    {
        LevelPartyObject party = new LevelPartyObject();
        for (int id = 1; id <= 3; id++) {
            PartyMember member = new PartyMember();
            member._memberId = id;
            member.playerOid = id * 100;
            party.members.add(member);
            Energy energy = new Energy();
            energy._memberId = id;
            energy.payers = new Energy.Payer[0];
            // Every entry costs 30 to revive, the value reviveCost expects.
            energy.reviveCost = 30;
            party.energy.add(energy);
            party.health.add(new Health(id, 100, 0));
            party.status.add(new Status(id));
        }
        return party;
    }
}
