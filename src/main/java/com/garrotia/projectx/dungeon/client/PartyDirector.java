package com.garrotia.projectx.dungeon.client;

import com.samskivert.util.ObjectUtil;
import com.samskivert.util.ObserverList;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.projectx.client.DObjectDirector;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

/**
 * Provides access to information about the logged in user's current party.
 */
public class PartyDirector extends DObjectDirector<PartyObject>
    implements DungeonCodes
{
    /**
     * Hears when the player's party object changes.
     */
    public static interface PartyObserver
    {
        /**
         * Called with the new party object, or null when the player leaves the party.
         */
        public void partyObjectAvailable (DObject pobj);
    }

    public PartyDirector (ProjectXContext ctx)
    {
        super(ctx);
    }

    /**
     * Returns a reference to the active party object, or
     * <code>null</code> if there is no active distributed object of the
     * given type.
     */
    public <P extends PartyObject> P getDObject (Class<P> clazz)
    {
        // Yields null both when there is no party object and when it is not of the requested type.
        return ObjectUtil.as(getDObject(), clazz);
    }

    /**
     * Returns true if the provided name is a member of the active party,
     * false if not.
     */
    public boolean isPartyMember (Name name)
    {
        return (_dobj != null && _dobj.getMember(name) != null);
    }

    /**
     * Returns true if the local player is a member of the active party.
     */
    public boolean amPartyMember ()
    {
        // Matches the local player by oid, unlike isPartyMember which matches by name.
        return (_dobj != null && _dobj.getMember(_ctx.getPlayerObject().getOid()) != null);
    }

    /**
     * Returns true if the local player is the leader of the active party.
     */
    public boolean amPartyLeader ()
    {
        // Support-plus tokens count as leadership too, but only when the party has a leader.
        PartyMember leader = (_dobj == null) ? null : _dobj.getLeader();
        PlayerObject plobj = _ctx.getPlayerObject();
        return (leader != null && (
                plobj.getOid() == leader.playerOid ||
                plobj.tokens.isSupportPlus()));
    }

    /**
     * Requests to leave the active party.
     */
    public void leaveParty ()
    {
        // Does nothing when there is no active party.
        if (_dobj != null) {
            ((PartyObject)_dobj).partyService.leaveParty(
                new FeedbackListener(_ctx, "dungeon"));
        }
    }

    /**
     * Revives the specified party member, or all players if <code>name</code> is null.
     *
     * @param approvedCost the authorized coin cost to revive.
     * @param onComplete a callback to run when the revive completes.
     */
    public void revivePlayer (Name name, int approvedCost, final Runnable onComplete)
    {
        // make sure we're in a level party
        if (!(_dobj instanceof LevelPartyObject)) {
            // Revives only apply inside a level party; otherwise the request is dropped and
            // onComplete is never run.
            return;
        }

        // make sure the player is in the party, and create a reviving message
        String success;
        if (name == null) {
            success = "m.revived_all";

        } else {
            // An unknown member name also returns early without running onComplete.
            PartyMember member = _dobj.getMember(name);
            if (member == null) {
                return;
            }
            // No success message is shown when reviving one's own knight.
            success = _ctx.getPlayerObject().knight.equals(name) ? null :
                MessageBundle.tcompose("m.revived", name);
        }

        // revive!
        ((LevelPartyObject)_dobj).levelPartyService.revive(
            name, approvedCost, new FeedbackListener(_ctx, "dungeon", success) {
                // onComplete runs on both success and failure, so callers can always rely on it
                // once the request is sent.
                public void requestProcessed () {
                    super.requestProcessed();
                    onComplete.run();
                }
                public void requestFailed (String cause) {
                    super.requestFailed(cause);
                    onComplete.run();
                }
            });
    }

    /** Same as {@link #getDObject()}. */
    public PartyObject getPartyObject ()
    {
        return getDObject();
    }

    /** Same as {@link #getDObject()}. */
    public PartyObject getParty ()
    {
        return getDObject();
    }

    /** Same as {@link #getDObject(Class)}. */
    public <P extends PartyObject> P getPartyObject (Class<P> clazz)
    {
        return getDObject(clazz);
    }

    /** Same as {@link #getDObject(Class)}. */
    public <P extends PartyObject> P getPartyObjectOfType (Class<P> clazz)
    {
        return getDObject(clazz);
    }

    /** Same as {@link #getDObject(Class)}. */
    public <P extends PartyObject> P getPartyObjectAs (Class<P> clazz)
    {
        return getDObject(clazz);
    }

    /** Same as {@link #getDObject(Class)}. */
    public <P extends PartyObject> P getParty (Class<P> clazz)
    {
        return getDObject(clazz);
    }

    /** Returns whether the player is in a party. */
    public boolean hasParty ()
    {
        return getDObject() != null;
    }

    /** Same as {@link #hasParty}. */
    public boolean isInParty ()
    {
        return hasParty();
    }

    /** Same as {@link #amPartyLeader}. */
    public boolean isLeader ()
    {
        return amPartyLeader();
    }

    /** Returns the player's own entry in the party, or null if not in one. */
    public PartyMember getLocalMember ()
    {
        PartyObject party = getDObject();
        return (party == null) ? null : party.getMember(_ctx.getPlayerObject().knight);
    }

    /**
     * Adds an observer of changes of the party object.
     */
    public void addPartyObserver (PartyObserver observer)
    {
        _partyObservers.add(observer);
    }

    /**
     * Removes an observer of changes of the party object.
     */
    public void removePartyObserver (PartyObserver observer)
    {
        _partyObservers.remove(observer);
    }

    @Override
    protected void setDObject (final PartyObject dobj)
    {
        boolean changed = (_dobj != dobj);
        super.setDObject(dobj);
        if (changed) {
            _partyObservers.apply(new ObserverList.ObserverOp<PartyObserver>() {
                public boolean apply (PartyObserver observer) {
                    observer.partyObjectAvailable(dobj);
                    return true;
                }
            });
        }
    }

    @Override
    protected String getOidAttributeName ()
    {
        return "partyOid";
    }

    @Override
    protected int getOid ()
    {
        return _ctx.getPlayerObject().partyOid;
    }

    @Override
    protected String getLocaltype ()
    {
        return "partyChat";
    }

    /** The observers of changes of the party object. */
    protected ObserverList<PartyObserver> _partyObservers = ObserverList.newFastUnsafe();
}
