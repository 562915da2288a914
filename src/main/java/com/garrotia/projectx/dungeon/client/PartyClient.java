/*
 * Client side of the party distributed object: subscribes to the object whose oid is in the
 * player's partyOid field and answers membership and permission questions about it, with the
 * membership and permission queries returning false when no object is subscribed. Revive and party
 * chat requests go through the party service with chat listeners that report into the dungeon
 * chat.
 */
package com.garrotia.projectx.dungeon.client;

import com.samskivert.util.Lifecycle$1;
import com.garrotia.projectx.client.AdminClient;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

public final class PartyClient extends AdminClient<PartyObject> implements DungeonCodes
{
    public PartyClient (ProjectXContext ctx)
    {
        super(ctx);
    }

    public final <P extends PartyObject> P getPartyObject (Class<P> clazz)
    {
        return (P)Lifecycle$1.a(getDObject(), clazz);
    }

    public final boolean isLevelParty ()
    {
        return (_dobj instanceof LevelPartyObject);
    }

    public final boolean hasMember (Name name)
    {
        return (_dobj != null && _dobj.getMember(name) != null);
    }

    public final boolean isInParty ()
    {
        // Membership is keyed by the player's user id, not by name as in hasMember.
        return (_dobj != null && _dobj.members.containsKey(_ctx.getPlayerObject().getUserId()));
    }

    public final boolean canManageParty ()
    {
        PartyMember owner = (_dobj == null) ? null : _dobj.getLeader();
        PlayerObject user = _ctx.getPlayerObject();
        // Managing needs a current leader; when one exists, the leader or any admin may manage,
        // and with no party or no leader even an admin gets false.
        if (owner != null && (user.getUserId() == owner.getPlayerId() ||
                user.tokens.isAdmin())) {
            return true;
        }
        return false;
    }

    public final void sendPartyChat ()
    {
        if (_dobj != null) {
            ((PartyObject)_dobj).partyService.request(
                new ChatEntryListener(_ctx, "dungeon"));
        }
    }

    public final void revive (Name name, int tokens, final Runnable onDone)
    {
        if (_dobj == null) {
            return;
        }

        String chatMsg;
        // A null name revives everyone; a named member not in the party makes this return without
        // sending a request or running onDone.
        if (name == null) {
            chatMsg = "m.revived_all";
        } else {
            PartyMember member = _dobj.getMember(name);
            if (member == null) {
                return;
            }
            // No chat message is composed when the local player revives themself.
            chatMsg = _ctx.getPlayerObject().knight.equals(name)
                ? null : MessageBundle.tcompose("m.revived", name);
        }

        ((PartyObject)_dobj).partyService.revive(name, tokens,
            new ChatEntryListener(_ctx, "dungeon", chatMsg) {
                @Override
                public final void requestProcessed ()
                {
                    // onDone runs after the listener's normal handling whether the request
                    // succeeds or fails.
                    super.requestProcessed();
                    onDone.run();
                }
                @Override
                public final void requestFailed (String message)
                {
                    super.requestFailed(message);
                    onDone.run();
                }
            });
    }

    /** The player attribute holding the party oid. */
    @Override
    protected final String getAttributeName ()
    {
        // Names the same player field that getSubscribeOid reads.
        return "partyOid";
    }

    /** The oid of the party object to subscribe to. */
    @Override
    protected final int getSubscribeOid ()
    {
        return _ctx.getPlayerObject().partyOid;
    }

    @Override
    protected final String getLocalName ()
    {
        return "partyChat";
    }
}
