package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.aE;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.chat.ProjectXChatDirector;
import com.garrotia.projectx.client.ui.ActionPanel;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.data.ProjectXSceneObject;
import com.garrotia.projectx.dungeon.client.DungeonOccupantPopupMenu;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.mission.client.MissionEntry;
import com.garrotia.projectx.social.client.SocialService;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.util.GameMasterName;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import javax.annotation.Nullable;

/**
 * A popup menu with commands associated with an occupant.
 */
public class OccupantPopupMenu extends ActionPanel
        implements com.garrotia.presents.dobj.ChangeListener, ProjectXCodes
{
    /** The name of the occupant with which we are associated. */
    protected Name target;

    /**
     * Factory for creating the appropriate occupant popup menu based on the envionment.
     */
    public static OccupantPopupMenu create (ProjectXContext ctx, aE host, Name target,
            boolean mutable, @Nullable Whereabouts whereabouts)
    {
        // Members of the current level party get the dungeon menu instead, which ignores mutable
        // and whereabouts.
        LevelPartyObject party = ctx.getPartyDirector().getPartyObject(LevelPartyObject.class);
        if (party != null && party.getMember(target) != null) {
            return new DungeonOccupantPopupMenu(ctx, host, target);
        }
        return new OccupantPopupMenu(ctx, host, target, mutable, whereabouts);
    }

    /**
     * Initiates a friend request to the specified target player.
     */
    public static void sendFriendRequest (ProjectXContext ctx, Name target, String message)
    {
        ChatEntryListener cel = new ChatEntryListener(ctx, "social",
            MessageBundle.tcompose("m.friend_request_sent", target));
        String subject = ctx.xlate("social", "m.friend_req_subj");
        ctx.getClient().aR(SocialService.class).befriendKnight(
            target, subject, message, cel);
    }

    /**
     * Creates a new occupant popup menu to display on the specified widget, with commands related
     * to the provided occupant.
     *
     * @param canTell whether or not the tell and party invite commands are offered
     */
    public OccupantPopupMenu (ProjectXContext ctx, aE host, Name target, boolean canTell,
            @Nullable Whereabouts whereabouts)
    {
        super(ctx, host);
        this.target = target;
        this.whereabouts = whereabouts;

        // determine whether or not this player is a GM; this determines whether or not we can be
        // ignored
        ProjectXOccupantInfo info =
            (ProjectXOccupantInfo)_ctx.getOccupantDirector().getOccupantInfo(target);
        // info may be null for an unseen occupant; then only a GameMasterName marks the target as
        // GM.
        boolean gm = target instanceof GameMasterName ||
            (info != null && info.type == ProjectXOccupantInfo.Type.GAME_MASTER);

        // This may be null; invite_to_party is offered only when it is not.
        _partyObj = ctx.getPartyDirector().getPartyObject(LevelPartyObject.class);

        // add the title
        setTitle(target.toString());

        // add generic commands
        PlayerObject self = _ctx.getPlayerObject();
        // self must be non-null. Targeting one's own knight yields a menu with only the title.
        if (!self.knight.equals(target)) {
            // A muted target gets only unmute, unfriend if already a friend, and complain.
            if (_ctx.getMuteDirector().isMuted(target)) {
                addCommand("unmute");
                if (self.friends.containsKey(target)) {
                    addCommand("unfriend");
                }

            } else {
                if (canTell) {
                    addCommand("tell");
                }

                addCommand("mail");

                // join needs flag 32 on self, known whereabouts that differ from the player's own,
                // and isJoinable passing.
                if (self.isSet(32) && this.whereabouts != null &&
                    !this.whereabouts.equals(self.whereabouts) &&
                    this.whereabouts.isJoinable(self, _ctx.getServerObject(),
                        _ctx.getClient().toServerTime(System.currentTimeMillis()))) {
                    addCommand("join");
                }

                if (canTell) {
                    // An invite needs canTell, a dungeon party without the target, and the local
                    // member allowed to invite.
                    if (_partyObj != null && _partyObj.getMember(this.target) == null
                        && _partyObj.canInvite(_ctx.getPartyDirector().amPartyLeader())) {
                        addAction("social", "invite_to_party");
                    }
                }

                // only add player-specific commands if we can see their player info
                if (info != null) {
                    // trading is offered to players with a pawn or special tokens
                    if (self.pawnId != 0 || self.tokens.Cg()) {
                        // Guest targets get a plain label in place of the trade command.
                        if (info.type == ProjectXOccupantInfo.Type.GUEST) {
                            addLabel("projectx", "m.trade");
                        } else {
                            addCommand("trade");
                        }
                    }
                    addCommand("inspect");
                }

                // non-staff occupants may be ignored
                if (!gm) {
                    addCommand("mute");
                }

                // can always unfriend or, if not a GM, friend
                if (self.friends.containsKey(target)) {
                    addCommand("unfriend");

                } else if (!gm && (self.friends.size() < 250)) {
                    // befriend is offered only below 250 friends: with 249 it appears, with 250 it
                    // does not.
                    addCommand("befriend");
                }

                // non-staff occupants may be recruited
                _ctx.getGuildDirector().refresh();
                if (!gm && _ctx.getGuildDirector().canRecruit() &&
                        !_ctx.getGuildDirector().isMember(target)) {
                    addCommand("recruit");
                }
            }

            // everyone may be complained about
            addCommand("complain");
        }
    }

    /**
     * Adds a command with the supplied label.
     */
    protected void addCommand (String label)
    {
        addAction("projectx", label);
    }

    /**
     * Action names here match the labels given to addCommand and addAction in the constructor.
     */
    @Override
    public final void j (String action, Object arg)
    {
        // tell command
        if (action.equals("tell")) {
            ((ProjectXChatDirector)_ctx.getChatDirector()).getEntry().showTell(
                this.target);

        // send mail command
        } else if (action.equals("mail")) {
            ((SceneView)_ctx.getApp().getView()).getHud().showUplinkUser(this.target);

        // join command
        } else if (action.equals("join")) {
            MissionEntry.showJoinPrompt(_ctx, this.target, whereabouts, new Runnable() {
                public void run () {
                    _ctx.getClient().aR(SocialService.class).
                        joinFriend(target, new ChatEntryListener(_ctx, "social"));
                }
            });

        // trade command
        } else if (action.equals("trade")) {
            ProjectXContext ctx = _ctx;
            Name tname = this.target;
            PlayerObject self = ctx.getPlayerObject();
            // Anonymous players get the guest notice instead of a trade request.
            if (!self.isAnonymous()) {
                // directly request a trade with an actual client object
                ProjectXSceneObject pxsObj = (ProjectXSceneObject)ctx.getLocationDirector().getPlaceObject();
                // With no current scene object, the trade request is silently skipped.
                if (pxsObj == null) {
                    return;
                }
                ChatEntryListener cel = new ChatEntryListener(ctx, "social",
                    MessageBundle.tcompose("m.trade_request_sent", tname));
                pxsObj.projectXSceneService.tradeWithKnight(tname, cel);

            } else {
                ctx.getApp().showGuestNotice();
            }

        // inspect command
        } else if (action.equals("inspect")) {
            ProjectXContext ctx = _ctx;
            Name tname = this.target;
            ProjectXSceneObject pxsObj = (ProjectXSceneObject)ctx.getLocationDirector().getPlaceObject();
            if (pxsObj == null) {
                return;
            }
            InspectRequestListener cel = new InspectRequestListener(ctx, "social");
            pxsObj.projectXSceneService.inspectKnight(tname, cel);

        // mute command
        } else if (action.equals("mute")) {
            _ctx.getMuteDirector().setMuted(this.target, true);

        // unmute command
        } else if (action.equals("unmute")) {
            _ctx.getMuteDirector().setMuted(this.target, false);

        // befriend
        } else if (action.equals("befriend")) {
            final OccupantPopupMenu owner = this;
            String msg = MessageBundle.tcompose("m.befriend_message_name", owner.target);
            new BefriendDialog(owner, owner._ctx, "social", null, msg,
                    true, "m.cancel", "m.submit_request").show();

        // unfriend
        } else if (action.equals("unfriend")) {
            final OccupantPopupMenu owner = this;
            String msg = MessageBundle.tcompose("m.confirm_unfriend", owner.target);
            new UnfriendDialog(owner, owner._ctx, "social", msg, "m.cancel", "m.unfriend")
                    .show();

        // recruit
        } else if (action.equals("recruit")) {
            _ctx.getGuildDirector().recruit(this.target);

        // complain
        } else if (action.equals("complain")) {
            new SupportComplaintDialog(_ctx, this.target).show();

        // invite to party
        } else if (action.equals("invite_to_party")) {
            ChatEntryListener cel = new ChatEntryListener(_ctx, "social",
                MessageBundle.tcompose("m.invited", this.target));
            // _partyObj is non-null here because this action is only added when it exists.
            _partyObj.levelPartyService.inviteMember(this.target, cel);
        }
    }

    /** Our dungeon party object, if any. */
    private LevelPartyObject _partyObj;

    /** The whereabouts of the target player, if known. */
    private Whereabouts whereabouts;
}
