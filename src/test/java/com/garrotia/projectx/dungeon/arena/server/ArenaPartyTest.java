package com.garrotia.projectx.dungeon.arena.server;

import com.garrotia.projectx.pvp.data.PvpPlayer;
import com.garrotia.util.Name;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The arena party's rule for stopping a running game when players leave.
 */
public class ArenaPartyTest
{
    /** A game goes on while two invited players remain, and stops once all but one of them
     * have withdrawn. */
    @Test
    public void stopsWhenOnePlayerRemains ()
    {
        // Three invited players; only those who haven't withdrawn count.
        ArenaParty party = new SuperBrawlParty();
        for (String name : new String[] { "Alpha", "Beta", "Gamma" }) {
            party._players.put(new Name(name), new PvpPlayer(new Name(name)));
        }
        assertFalse(party.shouldStopGame());
        party._players.get(new Name("Alpha")).withdrew = true;
        assertFalse(party.shouldStopGame());
        // Only Gamma remains now, so the game stops.
        party._players.get(new Name("Beta")).withdrew = true;
        assertTrue(party.shouldStopGame());
    }
}
