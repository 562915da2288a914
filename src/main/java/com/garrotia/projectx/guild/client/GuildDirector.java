package com.garrotia.projectx.guild.client;

import com.garrotia.projectx.client.DObjectDirector;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.data.ChatType;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.guild.data.ConsoleDialogInfo;
import com.garrotia.projectx.guild.data.GuildMemberEntry;
import com.garrotia.projectx.guild.data.GuildObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

/**
 * Manages the player's own guild object and the requests made on behalf of the guild.
 */
public class GuildDirector extends DObjectDirector<GuildObject>
{
    public GuildDirector (ProjectXContext ctx)
    {
        super(ctx);
    }

    /**
     * Returns the player's guild object, or null if not subscribed to one.
     */
    public GuildObject getGuildObject ()
    {
        return _dobj;
    }

    /**
     * Returns the id of the player's guild (zero for none).
     */
    public int getGuild ()
    {
        return _ctx.getPlayerObject().guildId;
    }

    /**
     * Returns the player's own member entry, or null if there is none.
     */
    public GuildMemberEntry getMemberEntry ()
    {
        return (_dobj == null) ? null : _dobj.members.get(_ctx.getPlayerObject().knight);
    }

    /**
     * Determines whether the named player belongs to the player's guild.
     */
    public boolean isMember (Name name)
    {
        return _dobj != null && _dobj.members.get(name) != null;
    }

    /**
     * Same as {@link #isMember}.
     */
    public boolean isGuildMember (Name name)
    {
        return isMember(name);
    }

    /**
     * Determines whether the player may invite others into the guild.
     */
    public boolean canRecruit ()
    {
        return _dobj != null && _dobj.canInvite(getMemberEntry());
    }

    /**
     * Determines whether the player has a guild hall to visit and is not already in it.
     */
    public boolean canVisitHall ()
    {
        return _dobj != null && _ctx.getZoneDirector().getHallGuildId() != _dobj.guildId;
    }

    /**
     * Same as {@link #canVisitHall}.
     */
    public boolean canVisitGuildHall ()
    {
        return canVisitHall();
    }

    /**
     * Resubscribes to the guild object if the player's guild has changed.
     */
    public void refresh ()
    {
        if (_dobj == null || _dobj.guildId != getGuild()) {
            updateDObject();
        }
    }

    /**
     * Requests to enter the hall of the identified guild.
     */
    public void visitGuildHall (int guildId, Object source)
    {
        _ctx.getClient().requireService(GuildService.class).enterHall(
            guildId, new ButtonSet<Void>(_ctx, "guild"));
    }

    /**
     * Requests to enter the player's own guild hall.
     */
    public void visitGuildHall (Object source)
    {
        goToHall(source);
    }

    /**
     * Same as {@link #visitGuildHall(Object)}.
     */
    public void visitOwnGuildHall (Object source)
    {
        goToHall(source);
    }

    /**
     * Requests to enter the player's own guild hall.
     */
    public void goToHall (Object source)
    {
        if (_dobj != null) {
            visitGuildHall(_dobj.guildId, source);
        }
    }

    /**
     * Asks for an invitation message and invites the named player (or a player chosen in the
     * dialog, if none is named) into the guild.
     */
    public void inviteToGuild (final Name invitee)
    {
        String message = null;
        if (_dobj.inDefault) {
            message = "e.in_default";
        } else if (_dobj.members.size() >= _dobj.memberLimit) {
            message = MessageBundle.compose("m.too_many_members", _dobj.memberLimit);
        }
        if (message != null) {
            new ConfirmDialog(_ctx, "guild", message, null, "m.ok").show();
            return;
        }
        new ConfirmDialog(_ctx, "guild", null, invitee == null ? "m.invite_name" :
                MessageBundle.compose("m.invite_message_name", invitee), true,
                "m.cancel", "m.invite_low") {
            @Override protected void onTextEntered (String text) {
                if (invitee != null) {
                    sendInvite(invitee, _ctx.xlate("guild", "m.invite_subj"), text);
                } else if (text.trim().length() > 0) {
                    sendInvite(new Name(text.trim()), _ctx.xlate("guild", "m.invite_subj"),
                        _ctx.xlate("guild", "m.invite_message"));
                }
            }
        }.show();
    }

    /**
     * Invites the named player using the default invitation message.
     */
    public void recruit (Name name)
    {
        inviteToGuild(name);
    }

    /**
     * Opens the guild console for editing the guild and its hall.
     */
    public void editGuild ()
    {
        _ctx.getPlayerObject().setSceneDialog(new ConsoleDialogInfo());
    }

    /**
     * Same as {@link #editGuild}.
     */
    public void editHall ()
    {
        editGuild();
    }

    protected void sendInvite (Name invitee, String subject, String body)
    {
        _ctx.getClient().requireService(GuildService.class).sendGuildMail(
            invitee, subject, body, new ButtonSet<Void>(_ctx, "guild").setSuccessMessage(
                MessageBundle.compose("m.invite_sent", invitee)));
    }

    @Override
    protected String getOidAttributeName ()
    {
        return PlayerObject.GUILD_OID;
    }

    @Override
    protected int getOid ()
    {
        return _ctx.getPlayerObject().guildOid;
    }

    @Override
    protected String getLocaltype ()
    {
        return ChatType.GUILD.toString();
    }
}
