package com.garrotia.projectx.dungeon.server;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.peer.data.PartyInfo;

import java.util.List;

/**
 * Handles the work of hosting a bunch of parties within a node.
 */
public abstract class PartyHost
{
    /**
     * Returns the number of local parties.
     */
    public int getPartyCount ()
    {
        return _parties.size();
    }

    /**
     * Returns the number of players in the local parties.
     */
    public int getPopulation ()
    {
        return _population;
    }

    /**
     * Returns a new party of the specified class.
     */
    protected <P extends Party> P createLocalParty (Class<P> clazz)
    {
        P party = _dungeonmgr.getInstance(clazz);
        // Every party created here is initialized before it is returned.
        initParty(party);
        return party;
    }

    /**
     * Called when a new party is added.
     */
    public void partyAdded (String nodeName, PartyInfo info)
    {
        // nothing by default
    }

    /**
     * Called when a party is updated.
     */
    public void partyUpdated (String nodeName, PartyInfo oinfo, PartyInfo ninfo)
    {
        // nothing by default: the members of local parties are counted by memberAdded and
        // memberRemoved, and only remote parties' updates arrive here
    }

    /**
     * Called when a party is removed.
     */
    public void partyRemoved (String nodeName, PartyInfo info)
    {
        // nothing by default
    }

    /**
     * Called when a party member is added.
     */
    public void memberAdded ()
    {
        _population++;
    }

    /**
     * Called when a party member is removed.
     */
    public void memberRemoved ()
    {
        // There is no lower bound here, so unmatched calls can drive the count negative.
        _population--;
    }

    /**
     * Called when a party has started up.
     */
    public void partyStartup (Party party)
    {
        _parties.add(party);
    }

    /**
     * Called when a party has shut down.
     */
    public void partyShutdown (Party party)
    {
        // If the party is not in the list, nothing happens.
        _parties.remove(party);
    }

    /**
     * Initializes a party created via {@link #createLocalParty}.
     */
    protected abstract void initParty (Party party);

    /**
     * Returns the gate summary for the party's gate.
     */
    protected GateSummary getGateSummary ()
    {
        // The summary is always taken from this host's own gate.
        return _dungeonmgr.getGate(getGateId()).getSummary();
    }

    /**
     * Returns the party host's gate ID.
     */
    protected abstract int getGateId ();

    /** Local parties hosted by this node. */
    protected List<Party> _parties = Lists.newArrayList();

    /** The total number of players in the local parties. */
    protected int _population;

    /** Provides access to object instances. */
    @Inject protected Injector _injector;

    /** Manages party-related info. */
    @Inject protected DungeonManager _dungeonmgr;
}
