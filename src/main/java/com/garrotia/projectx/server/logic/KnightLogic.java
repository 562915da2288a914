package com.garrotia.projectx.server.logic;

import com.google.inject.Inject;

import com.garrotia.config.ConfigManager;
import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.tudey.data.TudeyOccupantInfo;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.server.logic.PawnLogic;

import com.garrotia.projectx.config.ActionDesc;
import com.garrotia.projectx.data.PlaceUserMessage;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.actor.Knight;
import com.garrotia.projectx.util.KnightAdvancer;

/**
 * Handles the server side of a player's knight: the pawn of an occupant of the scene.
 */
public class KnightLogic extends PawnLogic
    implements KnightAdvancer.Environment
{
    /**
     * Returns the object of the player whose pawn this is, or null if the player is gone.
     */
    public PlayerObject getPlayerObject ()
    {
        // The cache is refreshed only when empty or inactive. While the player is absent, every
        // call scans all the occupants again.
        if (_plobj == null || !_plobj.isActive()) {
            _plobj = null;
            PlaceObject plobj = _scenemgr.getPlaceObject();
            if (plobj != null) {
                for (OccupantInfo info : plobj.occupantInfo) {
                    // The occupant whose pawn is this actor is the knight's player.
                    if (info instanceof TudeyOccupantInfo &&
                            ((TudeyOccupantInfo)info).pawnId == _actor.getId()) {
                        // Assumes the occupant's body object is a PlayerObject.
                        _plobj = (PlayerObject)_omgr.getObject(info.getBodyOid());
                        break;
                    }
                }
            }
        }
        return _plobj;
    }

    // documentation inherited from interface KnightAdvancer.Environment
    public ConfigManager getConfigManager ()
    {
        return _scenemgr.getConfigManager();
    }

    /**
     * Plays the emote with the given animation index, unless the knight is busy.
     */
    public void performEmote (int index)
    {
        Knight knight = (Knight)_actor;
        if (knight.canOverrideActivity()) {
            // Emote indices map onto consecutive activities, e.g. index 2 plays FIRST_EMOTE + 2.
            // No range check is made here.
            knight.setActivity(Knight.FIRST_EMOTE + index, _scenemgr.getTimestamp(), null);
        }
    }

    /**
     * Notes that the player spoke: the knight talks (or shouts), unless busy.
     */
    public void didSpeak (PlaceUserMessage msg)
    {
        Knight knight = (Knight)_actor;
        if (knight.canOverrideActivity()) {
            // Only messages in chat mode 3 make the knight shout. Every other mode makes it talk.
            knight.setActivity((msg.mode == SHOUT_MODE) ? Knight.SHOUTING : Knight.TALKING,
                _scenemgr.getTimestamp(), null);
        }
    }

    /**
     * Returns how far (in milliseconds) the controlling client runs ahead of the server, with
     * which the knight's bombs and bullets are advanced.
     */
    public int getControlDelta ()
    {
        return _controlDelta;
    }

    /**
     * Sets what the knight acts on when it interacts: the signal goes to the actionable, whose
     * description the knight shows (none if the actionable is null).
     */
    public void setActionable (Logic actionable, String signal, ActionDesc desc)
    {
        _actionable = actionable;
        _actionableSignal = signal;
        ((Knight)_actor).setActionDesc((actionable == null) ? null : desc);
    }

    @Override
    public boolean tick (int timestamp)
    {
        // the knight is loading until its player is found in the scene
        Knight knight = (Knight)_actor;
        // Loading ends before super.tick, so this tick already runs with the knight's activity
        // cleared.
        if (knight.getActivity() == Knight.LOADING && getPlayerObject() != null) {
            finishedLoading(timestamp);
        }
        boolean result = super.tick(timestamp);

        // an interaction begun since the last tick signals the actionable
        if (_actionable != null && knight.getActivity() == Knight.USE_INTERACT &&
                knight.getActivityStarted() != _interactStarted) {
            // Keying on the activity's start time makes each interaction signal only once, however
            // many ticks it spans.
            _interactStarted = knight.getActivityStarted();
            _actionable.signal(timestamp, this, _actionableSignal);
        }
        return result;
    }

    /**
     * Called when the player has entered the scene: ends the loading activity.
     */
    protected void finishedLoading (int timestamp)
    {
        ((Knight)_actor).setActivity(0, timestamp, null);
    }

    /** The player whose knight this is (see {@link #getPlayerObject}). */
    protected PlayerObject _plobj;

    /** How far the controlling client runs ahead of the server. */
    protected int _controlDelta;

    /** What the knight acts on when it interacts, and the signal it sends. */
    protected Logic _actionable;
    protected String _actionableSignal;

    /** When the last interaction that signalled the actionable began. */
    protected int _interactStarted = -1;

    /** Used to find the player's object. */
    @Inject protected PresentsDObjectMgr _omgr;

    /** The chat mode of shouts. */
    protected static final byte SHOUT_MODE = 3;
}
