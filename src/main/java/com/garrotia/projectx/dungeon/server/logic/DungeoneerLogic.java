package com.garrotia.projectx.dungeon.server.logic;

import com.google.inject.Inject;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.Logic;

import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.data.ImmutableStatusModifiers;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.Status;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.dungeon.data.actor.Impulse;
import com.garrotia.projectx.dungeon.server.DepthUtil;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.server.logic.KnightLogic;

/**
 * Handles the server side of a knight in a dungeon: the damage, healing and status conditions
 * it takes (its health is kept by the party), its death and revival, lifting, item use and its
 * state on elevators.
 */
public class DungeoneerLogic extends KnightLogic
    implements Damageable, Impulseable, UltimateSource
{
    /**
     * Revives the knight with the given health: resurrected if so asked, else left standing as
     * it is (as in the brawls, where the dead rejoin at once).
     */
    public void setRevived (int health, boolean resurrect)
    {
        Party party = getParty();
        PlayerObject plobj = getPlayerObject();
        if (party != null && plobj != null) {
            // With no party or player object, health is left as it is, but a resurrect still sets
            // the activity below.
            party.healMember(plobj.getOid(), health, 0, true);
        }
        if (resurrect) {
            ((Dungeoneer)_actor).setActivity(Dungeoneer.RESURRECT, _scenemgr.getTimestamp(), null);
        }
    }

    /**
     * Notes that the knight revived itself (its health is restored by the party).
     */
    public void setRevivedSelf (int timestamp)
    {
        ((Dungeoneer)_actor).setActivity(Dungeoneer.RESURRECT, timestamp, null);
    }

    /**
     * Marks the knight as waiting on an elevator (or no longer).
     */
    public void setWaiting (boolean waiting)
    {
        setStatusFlag(Status.WAITING, waiting);
    }

    /**
     * Marks the knight as split from its party on an elevator (or no longer).
     */
    public void setSplit (boolean split)
    {
        setStatusFlag(Status.SPLIT, split);
    }

    /**
     * Puts the knight in transit to the next floor.
     */
    public void setInTransit (int timestamp)
    {
        ((Dungeoneer)_actor).setActivity(Dungeoneer.TRANSIT, timestamp, null);
    }

    /**
     * Checks whether the knight is free to lift something (or use an item).
     */
    public boolean canLift ()
    {
        Dungeoneer dungeoneer = (Dungeoneer)_actor;
        // Free means alive, not holding a lift (0 is none), not in a lift or dead activity, and
        // not in transit.
        return isAlive() && dungeoneer.getLift() == 0 && !dungeoneer.isLiftActivity() &&
            !dungeoneer.isDeadActivity() && dungeoneer.getActivity() != Dungeoneer.TRANSIT;
    }

    /**
     * Lifts the given lift, if the knight is free to.
     *
     * @return whether the knight took the lift.
     */
    public boolean lift (LiftLogic lift, int timestamp)
    {
        if (!canLift()) {
            return false;
        }
        Dungeoneer dungeoneer = (Dungeoneer)_actor;
        // The lift id is stored before the activity changes, so from then on canLift sees the
        // knight as busy.
        dungeoneer.setLift(lift.getActor().getId());
        dungeoneer.setActivity(Dungeoneer.LIFT, timestamp, null);
        return true;
    }

    /**
     * Starts using the item if the knight is free to.
     *
     * @return whether the item is being used now (else the caller queues it).
     */
    public boolean usingItem (Item item)
    {
        Dungeoneer dungeoneer = (Dungeoneer)_actor;
        // Returning false here tells the caller to queue the item. Nothing is changed on the
        // knight.
        if (!isAlive() || !dungeoneer.canOverrideActivity()) {
            return false;
        }
        int timestamp = _scenemgr.getTimestamp();
        dungeoneer.setActivity(Dungeoneer.USE_ITEM, timestamp, item.getConfig());
        _status.useItem(item, timestamp);
        return true;
    }

    /**
     * Queues the item with the given id to be used once the knight is free.
     */
    public void queueItem (long itemId)
    {
        // Only one item is held. A later call replaces an earlier one, and 0 means none.
        _queuedItem = itemId;
    }

    /**
     * Returns the knight's resistance to the given status conditions: the given base resistance
     * as modified by the conditions affecting it.
     */
    public int getStatusResist (int mask, int resist)
    {
        return _status.getStatusResist(mask, resist);
    }

    /**
     * Publishes the knight's status conditions and their modifiers.
     */
    public void updateStatusConditions ()
    {
        updateStatusModifiers();
    }

    // documentation inherited from interface Damageable
    public boolean damage (int timestamp, Vector2f origin, DamageLogic source, DamageSummary res)
    {
        Dungeoneer dungeoneer = (Dungeoneer)_actor;
        PlayerObject plobj = getPlayerObject();
        Party party = getParty();
        // In every one of these cases the hit is not taken: no health is lost, the damage action
        // does not run and the activity does not change.
        if (!isAlive() || plobj == null || party == null ||
                dungeoneer.isSet(Dungeoneer.INVULNERABLE)) {
            return false;
        }
        // The total is rounded before use. For example, 0.4 becomes 0 and the hit is ignored,
        // while 2.5 becomes 3.
        int amount = Math.round(res.getGrandTotal().getAmount());
        if (amount <= 0) {
            return false;
        }
        _status.damageStatuses(timestamp, source, res);
        // The party holds the knight's health. Its result says whether the knight survived the
        // hit.
        boolean alive = party.hurtMember(plobj.getOid(), amount, this, source.getUltimateSource());
        _status.wasDamaged(amount, timestamp);
        dungeoneer.setHitTime(timestamp);
        if (_damageAction != null) {
            _damageAction.execute(timestamp, source);
        }
        // A killing hit always starts the dying activity. A surviving hit shows as a soft hurt
        // only if the current activity may be overridden.
        if (!alive) {
            dungeoneer.setActivity(Dungeoneer.DYING, timestamp, null);
        } else if (dungeoneer.canOverrideActivity()) {
            dungeoneer.setActivity(Dungeoneer.HURT_SOFT, timestamp, null);
        }
        return true;
    }

    // documentation inherited from interface Damageable
    public boolean heal (int timestamp, int current, int maximum, Logic source)
    {
        Party party = getParty();
        PlayerObject plobj = getPlayerObject();
        // Health lives in the party, so without a party or player object nothing is healed and
        // false is returned.
        return party != null && plobj != null &&
            party.healMember(plobj.getOid(), current, maximum, false);
    }

    // documentation inherited from interface Damageable
    public boolean applyStatus (
        int timestamp, ConfigReference<StatusConditionConfig> condref, Logic source)
    {
        // Only a living knight takes conditions. Modifiers are republished only when a condition
        // was actually applied.
        boolean applied = isAlive() && _status.applyStatus(timestamp, condref, 1f, 1f, source);
        if (applied) {
            updateStatusModifiers();
        }
        return applied;
    }

    // documentation inherited from interface Damageable
    public void clearStatus (int timestamp, int mask)
    {
        // Modifiers are republished only if some condition matching the mask was removed.
        if (_status.removeStatus(timestamp, mask)) {
            updateStatusModifiers();
        }
    }

    // documentation inherited from interface Damageable
    public int getStatusResist (int mask)
    {
        // The base resistance here is 0, so the result comes only from the knight's conditions.
        return getStatusResist(mask, 0);
    }

    // documentation inherited from interface Damageable
    public void updateStatusModifiers ()
    {
        ((Dungeoneer)_actor).setStatus(_status.generateStatusModifiers());
    }

    // documentation inherited from interface Damageable
    public ImmutableStatusModifiers getStatusModifiers ()
    {
        return ((Dungeoneer)_actor).getStatus();
    }

    // documentation inherited from interface BlocksDamage
    public boolean blockDamage (int timestamp, boolean followup)
    {
        // Blocks exactly when the knight is invulnerable. The timestamp and the follow-up flag do
        // not change the result.
        return ((Dungeoneer)_actor).isSet(Dungeoneer.INVULNERABLE);
    }

    // documentation inherited from interface Damageable
    public int getDamageMask ()
    {
        // All bits are set, so every damage type counts against a knight.
        return ~0;
    }

    // documentation inherited from interface Damageable
    public boolean isAlive ()
    {
        PlayerObject plobj = getPlayerObject();
        Party party = getParty();
        // With no party or player object to ask, a knight that is not destroyed counts as alive.
        return !isDestroyed() &&
            (party == null || plobj == null || party.isMemberAlive(plobj.getOid()));
    }

    // documentation inherited from interface Impulseable
    public void addImpulse (Impulse impulse)
    {
        ((Dungeoneer)_actor).addImpulse(impulse);
    }

    // documentation inherited from interface Impulseable
    public int getImpulseLevel ()
    {
        return ((DungeonActorConfig.Dungeoneer)_config).impulseLevel;
    }

    @Override
    public void signal (int timestamp, Logic source, String name)
    {
        super.signal(timestamp, source, name);
        // a knight resurrecting itself comes back at full health
        if (source == this && RESURRECT.equals(name)) {
            PlayerObject plobj = getPlayerObject();
            Party party = getParty();
            // This heals only when the party still counts the knight as dead, so a repeated signal
            // leaves a living knight alone.
            if (plobj != null && party != null && !party.isMemberAlive(plobj.getOid())) {
                party.healMember(plobj.getOid(), Integer.MAX_VALUE, 0, true);
                setRevivedSelf(timestamp);
            }
        }
    }

    // documentation inherited from interface UltimateSource
    public int getRarity ()
    {
        ItemConfig.Weapon weapon = ((Dungeoneer)_actor).getWeaponConfig();
        // A knight with no weapon counts as rarity 0.
        return (weapon == null) ? 0 : weapon.rarity;
    }

    // documentation inherited from interface UltimateSource
    public int getDepth ()
    {
        return DepthUtil.getDepth(_scenemgr, this);
    }

    @Override
    public boolean tick (int timestamp)
    {
        // use the queued item once free
        if (_queuedItem != 0L && ((Dungeoneer)_actor).canOverrideActivity()) {
            PlayerObject plobj = getPlayerObject();
            long itemId = _queuedItem;
            // The queue is cleared before the item is used, so an id queued again during useItem
            // is kept rather than wiped. With no player object, the item is dropped.
            _queuedItem = 0L;
            if (plobj != null) {
                _itemmgr.useItem(plobj, itemId);
            }
        }
        return super.tick(timestamp);
    }

    @Override
    protected void didInit ()
    {
        super.didInit();
        DungeonActorConfig.Dungeoneer config = (DungeonActorConfig.Dungeoneer)_config;
        _damageAction = (config.damageAction == null) ? null :
            createAction(config.damageAction, this);
        // The delegate is created after the superclass init. Every status method above depends on
        // it.
        _status = new StatusDelegate(this, _scenemgr);
    }

    /**
     * Sets one of the knight's status flags in its party.
     */
    protected void setStatusFlag (int flag, boolean value)
    {
        Party party = getParty();
        PlayerObject plobj = getPlayerObject();
        PartyObject partyobj = (party == null) ? null : party.getPartyObject();
        Status status = (partyobj == null || plobj == null) ? null :
            partyobj.getStatus(plobj.getOid());
        // The flag is written and published only when it actually changes, which avoids redundant
        // status updates to the party.
        if (status != null && status.isSet(flag) != value) {
            status.set(flag, value);
            partyobj.updateStatus(status);
        }
    }

    protected Party getParty ()
    {
        return DungeonTargetLogic.getParty(_scenemgr, this);
    }

    /** The action executed on taking damage, if any. */
    protected ActionLogic _damageAction;

    /** The knight's status conditions. */
    protected StatusDelegate _status;

    /** The id of the item to use once free, or 0. */
    protected long _queuedItem;

    /** Used to use queued items. */
    @Inject protected ItemManager _itemmgr;

    /** The signal by which a knight resurrects itself. */
    protected static final String RESURRECT = "resurrect";
}
