package com.garrotia.projectx.dungeon.arena.data;

import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.pvp.data.PvpConfig;
import com.garrotia.projectx.pvp.data.PvpPlayer;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Extends {@link PartyObject} and adds arena-specific fields.
 */
public class ArenaPartyObject extends PartyObject
{
    /** The field name of the {@link #score} field. */
    public static final String SCORE = "score";

    /** The field name of the {@link #config} field. */
    public static final String CONFIG = "config";

    /** The field name of the {@link #state} field. */
    public static final String STATE = "state";

    /** The field name of the {@link #endGameReport} field. */
    public static final String END_GAME_REPORT = "endGameReport";

    /** The field name of the {@link #dismiss} field. */
    public static final String DISMISS = "dismiss";

    /** Score info. */
    public DSet<Score> score = new DSet<Score>();

    /** The PVP config. */
    public PvpConfig config;

    /** The current PVP game state. */
    public GameState state;

    /** Report entries for all of the players that participated in the last game. */
    public PvpPlayer[] endGameReport;

    /** The time at which this party should be disbanded. */
    public long dismiss;

    /**
     * Returns the score entry of the member with the given player oid.
     */
    public Score getScore (int playerOid)
    {
        // Scores are keyed by party member id, not by player oid, so the oid is mapped first; a
        // player who is not a member has no entry to find.
        return score.get(getMemberId(playerOid));
    }

    /**
     * Returns the party icon based on the PVP game class.
     */
    @Override
    public ColorizedIcon getIcon (ProjectXContext ctx)
    {
        // Assumes config has been set; the icon comes from the PVP game type and is not colorized.
        return new ColorizedIcon(config.key.getIcon(), null);
    }

    // AUTO-GENERATED: METHODS START
    /**
     * Requests that the specified entry be added to the
     * {@link #score} dset.
     */
    public void addToScore (Score elem)
    {
        // Score is keyed by member id, so adding an entry whose key is already present is a
        // duplicate add, not an update.
        requestEntryAdd(SCORE, score, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the {@link #score} dset. Does nothing if it is not in the dset.
     */
    public void removeFromScore (Comparable<?> key)
    {
        // Key is the member id that the Score entry was created with.
        requestEntryRemove(SCORE, score, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * {@link #score} dset. The entry is set anew after this call.
     */
    public void updateScore (Score elem)
    {
        // Replaces the entry with the same member id; callers change the score field and then pass
        // the same entry back.
        requestEntryUpdate(SCORE, score, elem);
    }

    /**
     * Requests that the <code>score</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setScore (DSet<Score> value)
    {
        // The event is requested before the field is replaced, so listeners receive the old set as
        // the previous value.
        requestAttributeChange(SCORE, value, score);
        // The field holds a copy, so later changes to the caller's set are not seen.
        DSet<Score> clone = (value == null) ? null : value.clone();
        score = clone;
    }

    /**
     * Requests that the <code>config</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setConfig (PvpConfig value)
    {
        // The previous value is captured first so the change event can carry both the old and the
        // new config.
        PvpConfig ovalue = this.config;
        requestAttributeChange(
            CONFIG, value, ovalue);
        this.config = value;
    }

    /**
     * Requests that the <code>state</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setState (GameState value)
    {
        // Observers react to state changes to drive the pregame, countdown and postgame UI.
        GameState ovalue = this.state;
        requestAttributeChange(
            STATE, value, ovalue);
        this.state = value;
    }

    /**
     * Requests that the <code>endGameReport</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setEndGameReport (PvpPlayer[] value)
    {
        // The event keeps the caller's array but the field stores a clone, so later edits by the
        // caller stay out of the field.
        PvpPlayer[] ovalue = this.endGameReport;
        requestAttributeChange(
            END_GAME_REPORT, value, ovalue);
        this.endGameReport = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>endGameReport</code> field be set to the specified value.
     * The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients)
     * will apply the value change when they received the attribute
     * changed notification.
     */
    public void setEndGameReportAt (PvpPlayer value, int index)
    {
        // Throws if endGameReport is null or the index is out of range; this method never grows
        // the array.
        PvpPlayer ovalue = this.endGameReport[index];
        requestElementUpdate(
            END_GAME_REPORT, index, value, ovalue);
        // The element is updated in place and no copy of the array is made.
        this.endGameReport[index] = value;
    }

    /**
     * Requests that the <code>dismiss</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setDismiss (long value)
    {
        // The long is boxed because attribute change events carry objects.
        long ovalue = this.dismiss;
        requestAttributeChange(
            DISMISS, Long.valueOf(value), Long.valueOf(ovalue));
        // Absolute wall-clock millis, for example now + 120000 for a two-minute postgame.
        this.dismiss = value;
    }
    // AUTO-GENERATED: METHODS END
}
