package com.garrotia.projectx.dungeon.server;

import org.junit.Test;

import com.garrotia.projectx.peer.data.PartyInfo;
import com.garrotia.util.Name;

import static org.junit.Assert.assertEquals;

/**
 * The population of a party host counts the players in its local parties.
 */
public class PartyHostTest
{
    /** A party on another node that grows from one member to three leaves the count as it was. */
    @Test
    public void remotePartyUpdateLeavesLocalPopulation ()
    {
        PartyHost host = new PartyHost() {
            protected void initParty (Party party) { }
            protected int getGateId () { return 1; }
        };
        host.memberAdded();
        host.memberAdded();
        Name[] one = { new Name("a") }, three = { new Name("a"), new Name("b"), new Name("c") };
        host.partyUpdated("node2", new PartyInfo(5, 1, "en", 1, "s", one),
            new PartyInfo(5, 1, "en", 1, "s", three));
        assertEquals(2, host.getPopulation());
    }
}
