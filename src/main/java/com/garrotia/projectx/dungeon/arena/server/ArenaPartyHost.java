package com.garrotia.projectx.dungeon.arena.server;

import com.google.inject.Singleton;
import com.samskivert.util.Randoms;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.projectx.dungeon.server.Gate;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.projectx.dungeon.server.PartyHost;
import com.garrotia.projectx.pvp.Log;
import com.garrotia.projectx.pvp.data.PvpConfig;
import com.garrotia.projectx.pvp.data.PvpGame;
import com.garrotia.util.Name;

/**
 * An extension of {@link PartyHost} used to host arena parties.
 */
@Singleton
public class ArenaPartyHost extends PartyHost
{
    /**
     * Looks up the gate used by arena parties.
     */
    public void init ()
    {
        // Every arena party uses the shared "pvp" gate; init must run before any party is created.
        _gate = _dungeonmgr.getGate("pvp");
    }

    /**
     * Creates and returns an arena {@link Party}.
     */
    public ArenaParty createParty (
        PvpConfig cfg, String language, Iterable<Name> players)
        throws InvocationException
    {
        // The party class is chosen by game type, and unknown types fall back to the abstract
        // ArenaParty.
        ArenaParty party = createLocalParty(getPartyClass(cfg.game));
        // Picks a random wheel index from 0 up to, but not including, the number of wheels; for
        // example 3 wheels gives 0, 1 or 2.
        int floor = Randoms.threadLocal().getInt(_gate.getData().getWheels().length);
        // Must be called before partyStartup so the config and roster exist when the party starts.
        party.init(floor, cfg, language, players);
        partyStartup(party);
        return party;
    }

    /**
     * Every arena party is tied to the shared pvp gate.
     */
    @Override // documentation inherited
    protected void initParty (Party party)
    {
        party.setGate(_gate);
    }

    /**
     * Uses the id of the gate loaded in init.
     */
    @Override // documentation inherited
    protected int getGateId ()
    {
        return _gate.getData().getGateId();
    }

    /**
     * Get the class to use for the specified party.
     */
    protected Class<? extends ArenaParty> getPartyClass (PvpGame game)
    {
        // New PVP game types need a case here or they fall back to the abstract ArenaParty.
        switch (game) {
        case SUPER_BRAWL:
            return SuperBrawlParty.class;

        case KILL_ASSIST_SUPER_BRAWL:
            return SuperBrawlKAParty.class;

        default:
            // The warning is logged before the fallback is returned.
            Log.log.warning("Don't know party type for game.", "PvpGame", game);
            return ArenaParty.class;
        }
    }

    /** The {@link Gate} used by arena parties. */
    protected Gate _gate;
}
