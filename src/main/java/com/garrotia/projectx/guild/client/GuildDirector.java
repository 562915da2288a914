package com.garrotia.projectx.guild.client;

import com.google.common.base.Predicate;
import com.samskivert.util.Interval;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.au;
import com.garrotia.opengl.gui.y;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetAdapter;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.DObjectDirector;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.client.ui.NameInputDialog;
import com.garrotia.projectx.data.ChatType;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.guild.data.GuildBagType;
import com.garrotia.projectx.guild.data.ConsoleDialogInfo;
import com.garrotia.projectx.guild.data.GuildCodes;
import com.garrotia.projectx.guild.data.GuildHallState;
import com.garrotia.projectx.guild.data.GuildMemberEntry;
import com.garrotia.projectx.guild.data.GuildObject;
import com.garrotia.projectx.social.client.FeedListPanelFriends;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;
import com.garrotia.whirled.zone.a.e;
import com.garrotia.whirled.zone.data.ZoneSummary;

import javax.annotation.Nullable;

/**
 * Handles administration of user's own guild.
 */
public final class GuildDirector extends DObjectDirector<GuildObject>
    implements GuildCodes
{
    /**
     * True only when subscribed to a guild whose id matches the zone director's zb() value.
     */
    public boolean isInOwnGuild ()
    {
        return (_dobj != null) && ((GuildObject)_dobj).guildId == _ctx.getZoneDirector().zb();
    }

    /**
     * Returns the current place object if it is a guild bag, else the guild object if in own
     * guild, else null.
     */
    public GuildHallState getGuildBag ()
    {
        // The current place wins over the subscribed guild, so a bag being visited is returned
        // even in another guild.
        PlaceObject plobj = _ctx.getLocationDirector().getPlaceObject();
        if (plobj instanceof GuildHallState) {
            return (GuildHallState)plobj;
        } else if (isInOwnGuild()) {
            return (GuildHallState)_dobj;
        }
        return null;
    }

    /**
     * Returns true if the player has progress flag 4, or has a guild and flag 32 set.
     */
    public boolean hasGuildPermission ()
    {
        PlayerObject locobj = _ctx.getPlayerObject();
        // Flag 4 grants permission on its own. Flag 32 counts only while a guild object is
        // subscribed.
        return locobj.hasProgressFlag(4) || (_dobj != null
            && locobj.isSet(32));
    }

    public boolean isMember (Name name)
    {
        // False whenever no guild object is subscribed, whatever the name.
        return (_dobj != null) &&
            ((GuildObject)_dobj).members.f(name) != null;
    }

    public boolean isAwayFromGuildHall ()
    {
        PlayerObject locobj = _ctx.getPlayerObject();
        // Away means flag 32 is set and the player's zone differs from the guild's type-4
        // qualified zone.
        return _dobj != null && locobj.isSet(32) &&
            (locobj.zoneId != y.qualifyZoneId((byte)4,
            ((GuildObject)_dobj).guildId));
    }
    
    /**
     * Reports guild member logons and logoffs and warns when the guild goes into default.
     */
    private class MemberListener
        extends SetAdapter<GuildMemberEntry>
        implements AttributeChangeListener, DObjectDirector.Observer<GuildObject>
    {
        public MemberListener (GuildDirector panel)
        {
            _panel = panel;
        }

        // from SetAdapter
        public void entryUpdated (EntryUpdatedEvent<GuildMemberEntry> event)
        {
            GuildMemberEntry entry = event.getEntry();
            boolean online = entry.whereabouts.isOnline();

            PlayerObject plobj = _panel._ctx.getPlayerObject();
            // Chat only on an online/offline transition, never for the player's own entry or for
            // anyone in the friends set.
            if (event.getOldEntry().whereabouts.isOnline() != online &&
                !plobj.knight.equals(entry.name) && !plobj.friends.containsKey(entry.name)) {
                // Builds the key "m.guild_logon" or "m.guild_logoff", composed with the member's
                // name.
                String message = MessageBundle.tcompose("m.guild_" + (online ? "logon" : "logoff"),
                    entry.name);
                _panel._ctx.getChatDirector().displayInfo(
                    "guild", message, ChatType.GUILD.toString());
            }
        }

        // from AttributeChangeListener
        public void attributeChanged (AttributeChangedEvent event)
        {
            // Warns only when inDefault turns true, not when it clears.
            if ("inDefault".equals(event.getName()) && (Boolean)event.getValue()) {
                warnInDefault();
            }
        }
        
        @Override // from DObjectDirector.Observer
        public void dobjectChanged (GuildObject object)
        {
            // Detaches from the old guild before attaching to the new one, so the listener is
            // never registered twice. A null object just detaches.
            GuildObject guild = (GuildObject)object;
            if (_guildObject != null) {
                _guildObject.removeListener(this);
            }
            _guildObject = guild;
            if (_guildObject != null) {
                _guildObject.addListener(this);
            }
        }

        protected GuildObject _guildObject;
        protected GuildDirector _panel;
    }

    /**
     * Creates the guild panel with the specified context.
     */
    public GuildDirector (ProjectXContext ctx)
    {
        super(ctx);
        // Registered once here. The listener then follows each guild object swap through
        // dObjectChanged.
        addObserver(new MemberListener(this));

        // listen for zone entries
        ctx.getZoneDirector().a(_zobs);
    }

    /**
     * Sends the hall request for the given guild, passing the result on to the listener.
     */
    public void openBagWindow (int guildId, Object result)
    {
        // Uses only the given id, so it works for any guild and needs no subscribed guild object.
        _ctx.getClient().requireService(GuildService.class).enterHall(
            guildId, new ButtonSet(_ctx, "guild").setResult(result));
    }

    /**
     * Opens the guild hall, asking for confirmation first while on a party's run.
     */
    public void confirmReturnToGuild (final Object result)
    {
        // Requires a subscribed guild object. While the player's party is on a run (arena, level
        // or mission) the request waits for confirmation; otherwise it is sent at once.
        if (_ctx.getPartyDirector().getPartyObject() != null) {
            // The guild name is read now, but the confirm handler reads _dobj again when pressed,
            // so it targets whichever guild is subscribed at that moment.
            String guildDesc = _ctx.getMessageManager().getBundle("social").get("m.guildhall", ((GuildObject)_dobj).name);
            new ConfirmDialog(_ctx,
                "projectx", MessageBundle.tcompose("m.confirm_return", guildDesc),
                    "m.cancel", "b.return") {
                @Override protected void onConfirm () {
                    openBagWindow(((GuildObject)_dobj).guildId, result);
                }
            }.show();

        } else {
            openBagWindow(((GuildObject)_dobj).guildId, result);
        }
    }
    
    /** 
     * Sends the close hall request for the current guild.
     */
    public void enterGuildHall ()
    {
        // Requires a subscribed guild object; with none, reading guildId throws a
        // NullPointerException.
        _ctx.getClient().requireService(GuildService.class).closeHall(
            ((GuildObject)_dobj).guildId, new ButtonSet<>(_ctx, "guild"));
    }
    
    /**
     * Returns true if the guild object accepts the player's own member entry.
     */
    public boolean hasOwnMemberEntry ()
    {
        // The entry passed on is null when the player is not listed among the members.
        return (_dobj != null) &&
            ((GuildObject)_dobj).isActiveMember(getOwnMemberEntry());
    }
    
    /**
     * Returns the player's own member entry, or null if there is none.
     */
    public GuildMemberEntry getOwnMemberEntry ()
    {
        // Looked up by the player's knight name.
        return (_dobj == null) ? null :
            ((GuildObject)_dobj).members.f(_ctx.getPlayerObject().knight);
    }
    
    /**
     * If the guild is not full, prompt with a simple message/invite dialog.
     */
    public void invitePlayer (@Nullable final Name invitee)
    {
        String message = null;
        // Requires a subscribed guild. Default is checked before the member limit, and a guild at
        // or over its limit refuses invites.
        if (((GuildObject)_dobj).inDefault) {
            message = "e.in_default";
        } else if (((GuildObject)_dobj).members.size() >= ((GuildObject)_dobj).memberLimit) {
            // With a memberLimit of 20, a guild of 20 members is refused, while one of 19 may
            // still invite.
            message = MessageBundle.tcompose("m.too_many_members", ((GuildObject)_dobj).memberLimit);
        }
        if (message != null) {
            new ConfirmDialog(_ctx, "guild", message, null, "m.ok").show();
            return;
        }

        // if some invitee-name was fed in, short-circuit the name-choosing dialog
        if (invitee != null) {
            // The entered text becomes the mail body, prefilled with a message naming the invitee;
            // cancelling sends nothing.
            String defaultMsg = MessageBundle.tcompose("m.invite_message_name", invitee);
            new ConfirmDialog(_ctx, "guild", null, defaultMsg, true,
                               "m.cancel", "m.invite_low") {
                @Override protected void onCancel () { }
                @Override protected void onTextEntered (String text) {
                    sendInvite(invitee, text);
                }
            }.show();
            return;
        }

        // create the message input field
        final au messageField = new au(_ctx);
        messageField.setPreferredWidth(400);
                
        new NameInputDialog(_ctx, "guild", null,
                            "m.invite_name", "m.cancel", "m.invite_low") {
            { // lay things out all specially like
                // The friends list offers only friends who are not already members.
                Predicate filter = new Predicate() {
                    public boolean apply (Object object) {
                        return !isMember(((FriendEntry)object).name);
                    }
                };
                _nameField.getParent().add(1, FeedListPanelFriends.createFriendList(
                    _ctx, _ctx.xlate("guild", "m.friends_list"), _nameField, filter));
                _nameField.setPreferredWidth(200);
                add(2, new Label(_ctx, _ctx.xlate("guild", "m.invite_message")));
                add(3, GroupLayout.makeHBox(_ctx, GroupLayout.CENTER,
                    new Spacer(_ctx, 10, 1),
                    messageField,
                    new Spacer(_ctx, 10, 1)));
                messageField.addListener(new ActionListener() {
                    public void actionPerformed (ActionEvent event) {
                        // Pressing Enter in the message field confirms only while the OK button is
                        // enabled, matching a click on it.
                        if (_okButton.isEnabled()) {
                            dismiss();
                            onConfirm();
                        }
                    }
                });
            }
            @Override protected void onNameChosen (Name name) {
                // The body is read from the message field when the name is chosen, so an empty
                // field sends an empty body.
                sendInvite(name, messageField.getText());
            }
        }.show();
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
        // Read from the player object, so it can differ from the subscribed guild's id until
        // refresh runs.
        return _ctx.getPlayerObject().guildId;
    }

    /** Same as {@link #getOwnMemberEntry}. */
    public GuildMemberEntry getMemberEntry ()
    {
        return getOwnMemberEntry();
    }

    /** Same as {@link #isMember}. */
    public boolean isGuildMember (Name name)
    {
        return isMember(name);
    }

    /**
     * Determines whether the player may invite others into the guild.
     */
    public boolean canRecruit ()
    {
        // False with no subscribed guild object; otherwise the guild decides from the player's own
        // entry, which is null when the player is not listed.
        return _dobj != null && _dobj.canInvite(getOwnMemberEntry());
    }

    /**
     * Determines whether the player has a guild hall to visit and is not already in it.
     */
    public boolean canVisitHall ()
    {
        // Also true while standing in another guild's hall; only the player's own hall makes it
        // false.
        return _dobj != null && _ctx.getZoneDirector().getHallGuildId() != _dobj.guildId;
    }

    /** Same as {@link #canVisitHall}. */
    public boolean canVisitGuildHall ()
    {
        return canVisitHall();
    }

    /**
     * Resubscribes to the guild object if the player's guild has changed.
     */
    public void refresh ()
    {
        // Also runs when no guild object is held, including for a player with no guild (id zero).
        if (_dobj == null || _dobj.guildId != getGuild()) {
            updateDObject();
        }
    }

    /** Same as {@link #openBagWindow}: requests to enter the hall of the identified guild. */
    public void visitGuildHall (int guildId, Object source)
    {
        openBagWindow(guildId, source);
    }

    /** Same as {@link #confirmReturnToGuild}. */
    public void visitGuildHall (Object source)
    {
        confirmReturnToGuild(source);
    }

    /** Same as {@link #confirmReturnToGuild}. */
    public void visitOwnGuildHall (Object source)
    {
        confirmReturnToGuild(source);
    }

    /** Same as {@link #confirmReturnToGuild}. */
    public void goToHall (Object source)
    {
        confirmReturnToGuild(source);
    }

    /** Same as {@link #invitePlayer}. */
    public void inviteToGuild (Name invitee)
    {
        invitePlayer(invitee);
    }

    /** Same as {@link #invitePlayer}. */
    public void recruit (Name name)
    {
        invitePlayer(name);
    }

    /**
     * Opens the guild console for editing the guild and its hall.
     */
    public void editGuild ()
    {
        // Goes through the player object's scene dialog, so editGuild and editHall open the same
        // console.
        _ctx.getPlayerObject().setSceneDialog(new ConsoleDialogInfo());
    }

    /** Same as {@link #editGuild}. */
    public void editHall ()
    {
        editGuild();
    }

    @Override // from DObjectDirector
    protected String getOidAttributeName ()
    {
        // Must name the same PlayerObject field that getOid reads.
        return "guildOid";
    }

    @Override // from DObjectDirector
    protected int getOid ()
    {
        return _ctx.getPlayerObject().guildOid;
    }

    @Override // from DObjectDirector
    protected String getLocaltype ()
    {
        return ChatType.GUILD.toString();
    }

    /**
     * A zone id keeps its type in the top byte and the guild id in the low 24 bits. For example,
     * 0x07000015 gives type 7 and guild 21.
     */
    protected void scheduleBagWindowOpen (final int zoneId)
    {
        // only zones of type 7 open the treasury window
        if ((zoneId & 0xFF000000) >> 24 != 7) {
            return;
        }

        // Runs immediately, then retries every 200 ms until a client controller exists. It cancels
        // after queuing once, so the window opens at most once per zone entry.
        new Interval(_ctx.getClient().getRunQueue()) {
            public void expired () {
                ClientController cctrl = ClientController.getInstance(_ctx);
                if (cctrl == null) {
                    return;
                }
                // The open-window check happens when the queued action runs, not when it is
                // queued.
                cctrl.queueAction(new Runnable() {
                    public void run () {
                        // close any open bag window, and stop if it should stay closed
                        GuildBagWindow window = GuildBagWindow.getOpenWindow();
                        // An open window is always dismissed first. If it asks to stay closed, no
                        // new one is opened.
                        if (window != null) {
                            window.dismiss();
                            if (window.shouldStayClosed()) {
                                return;
                            }
                        }
                        // The low 24 bits carry the guild id, so zone 0x07000015 opens the
                        // treasury of guild 21.
                        GuildBagWindow.open(_ctx, zoneId & 0x00FFFFFF, GuildBagType.TREASURY,
                            GuildBagWindow.Mode.PLAIN);
                    }
                });
                // Cancelled only after queuing. While no controller exists, the interval keeps
                // firing every 200 ms.
                cancel();
            }
        }.schedule(0L, 200L);
    }

    protected void warnInDefault ()
    {
        String key = "m.warn_in_default";
        _ctx.getChatDirector().j("guild", key);
    }
    
    protected void sendInvite (Name invitee, String body)
    {
        String subject = _ctx.xlate("guild", "m.invite_subj");
        // The success message names the invitee.
        ButtonSet cb = new ButtonSet<>(_ctx, "guild").setSuccessMessage(
            MessageBundle.tcompose("m.invite_sent", invitee));
        _ctx.getClient().requireService(GuildService.class).sendGuildMail(invitee, subject, body, cb);
    }

    @Override // from DObjectDirector
    protected void setDObject (GuildObject object)
    {
        // The MOTD is shown once for the panel's lifetime, even if the guild object is later
        // replaced. An empty MOTD is skipped, but the default warning still appears.
        GuildObject guild = (GuildObject)object;
        super.setDObject(guild);

        // display the MOTD the first time
        if (guild != null && !_motdShown) {
            _motdShown = true;
            if (!"".equals(guild.motd)) {
                String msg = MessageBundle.tcompose("m.motd", guild.name, guild.motd);
                _ctx.getChatDirector().displayInfo("guild", msg);
            }
            if (guild.inDefault) {
                warnInDefault();
            }
        }
    }

    /** Used to monitor zone changes for guild-related purposes. */
    private e _zobs = new e() {
        public void a (ZoneSummary summary) {
            // Every zone entry schedules a check; zones of any type but 7 return at once.
            scheduleBagWindowOpen(summary.zoneId);
        }
    };

    /**
     * Set on the first non-null guild and never cleared.
     */
    private boolean _motdShown;
}
