package com.garrotia.projectx.town.server.logic;

import com.google.inject.Inject;
import com.garrotia.projectx.dungeon.server.LevelParty;
import com.garrotia.projectx.dungeon.server.RotatingGate;
import com.garrotia.projectx.town.config.TownActorConfig;
import com.garrotia.projectx.town.data.actor.GateDisplay;
import com.garrotia.projectx.town.server.TownManager;
import com.garrotia.projectx.town.server.TownSceneManager;
import com.garrotia.tudey.server.logic.ActorLogic;

/**
 * Handles the server-side logic for a gate display.  In town scenes, display the state of
 * a particular rotating gate.  In dungeon parties, displays the state of that party's gate.
 */
public class GateDisplayLogic extends ActorLogic
    implements RotatingGate.MuffinObserver, TownManager.GateObserver
{
    // documentation inherited from interface TownManager.GateObserver
    public void gatesUpdated (int townId)
    {
        // The town id is ignored, so any gate change in any town makes this display fetch its gate
        // again.
        watchGate();
    }

    // documentation inherited from interface RotatingGate.MuffinObserver
    public void muffinsUpdated (RotatingGate gate)
    {
        // Copies the gate's current state into the actor.
        gate.update((GateDisplay)_actor);
    }

    @Override // documentation inherited
    protected void didInit ()
    {
        super.didInit();

        // Town scenes look the gate up by index and follow gate list changes. Elsewhere the
        // party's gate is fixed, so no gate observer is registered.
        if (getTownId() > 0) {
            _townMgr.addGateObserver(this);
            watchGate();

        } else {
            LevelParty party = LevelParty.getParty(_scenemgr);
            if (party != null && party.getGate() instanceof RotatingGate) {
                _gate = (RotatingGate)party.getGate();
                updateGateDisplay();
            }
        }
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // Stop observing the gate in every scene type; the town observer is only removed where it
        // was added.
        unwatchGate();
        if (getTownId() > 0) {
            _townMgr.removeGateObserver(this);
        }
    }

    /**
     * Watches the correct gate.
     */
    protected void watchGate ()
    {
        // Detach from the previous gate first, or it would keep pushing updates after the index
        // maps to another gate.
        unwatchGate();
        _gate = ((TownSceneManager)_scenemgr).getRotatingGate(
            ((TownActorConfig.GateDisplay)_config).gateIndex);
        updateGateDisplay();
    }

    /**
     * Updates the state of the gate display.
     */
    protected void updateGateDisplay ()
    {
        GateDisplay gd = (GateDisplay)_actor;
        // With no gate, show an empty display (gate id 0, stratum -1) and mark it dirty so the
        // reset is sent. No observer is added.
        if (_gate == null) {
            gd.gateId = 0;
            gd.stratum = -1;
            gd.themes = null;
            gd.reachedCore = false;
            gd.setDirty(true);
            return;
        }
        _gate.update(gd);
        // Observe only after the current state has been copied.
        _gate.addMuffinObserver(this);
    }

    /**
     * Ceases watching the gate.
     */
    protected void unwatchGate ()
    {
        if (_gate != null) {
            _gate.removeMuffinObserver(this);
            _gate = null;
        }
    }

    /**
     * Retrieves the town id of the current scene, or 0 if we're not in a town scene.
     */
    protected int getTownId ()
    {
        // A result of 0 selects the dungeon party branch in didInit.
        return (_scenemgr instanceof TownSceneManager) ?
            ((TownSceneManager)_scenemgr).getTownId() : 0;
    }

    /** The gate we're looking at. */
    protected RotatingGate _gate;

    @Inject protected TownManager _townMgr;
}
