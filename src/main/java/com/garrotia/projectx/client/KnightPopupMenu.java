/*
 * Builds the right-click menu of actions on another knight. When that knight is already in the
 * player's current party, it returns a party-member menu instead. The constructor picks the items
 * to show from several checks: mute state, the online and join flags, party invite rights, whether
 * the knight is in the current place, game-master status, the player's friend count and guild
 * recruit rights. doAction maps each chosen key to a service request, the chat entry or a
 * confirmation dialog. The static helpers send their requests through the scene or social service
 * and report the outcome with a FeedbackListener using the "social" bundle.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Window;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.client.chat.ProjectXChatDirector;
import com.garrotia.projectx.client.ui.OptionDialog;
import com.garrotia.projectx.client.ui.ProjectXPopupMenu;
import com.garrotia.projectx.data.PlayerEquipment;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.data.ProjectXSceneObject;
import com.garrotia.projectx.dungeon.client.LevelPartyMemberPopupMenu;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.guild.data.GuildObject;
import com.garrotia.projectx.social.client.SocialService;
import com.garrotia.projectx.util.GameMasterName;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

/**
 * Includes menu items that can be invoked on another knight.
 */
public class KnightPopupMenu extends ProjectXPopupMenu
    implements ProjectXCodes
{
    /**
     * Creates a popup menu with options for a knight with the
     * specified name.
     */
    public static KnightPopupMenu createPopupMenu (
        ProjectXContext ctx, Window parent, Name name, boolean online, boolean join)
    {
        // The party object is null when the player has no party, so in that case a plain knight
        // menu is always built.
        LevelPartyObject partyobj = (LevelPartyObject)ctx.getPartyDirector().
            getDObject(LevelPartyObject.class);
        if (partyobj != null && partyobj.getMember(name) != null) {
            return new LevelPartyMemberPopupMenu(ctx, parent, name);
        } else {
            return new KnightPopupMenu(ctx, parent, name, online, join);
        }
    }

    /**
     * Requests that a trade be initiated with the specified knight.
     */
    public static void requestTrade (final ProjectXContext ctx, Name knname)
    {
        ProjectXSceneObject plobj = (ProjectXSceneObject)
            ctx.getLocationDirector().getPlaceObject();
        // Outside a scene there is no scene object to carry the request, so the trade is dropped
        // without feedback.
        if (plobj == null) {
            return;
        }
        FeedbackListener fl = new FeedbackListener(
            ctx, "social", MessageBundle.tcompose("m.trade_request_sent", knname));
        plobj.projectXSceneService.tradeWithKnight(knname, fl);
    }

    /**
     * Requests that the equipment of the specified knight be displayed.
     */
    public static void inspectKnight (ProjectXContext ctx, Name knname)
    {
        final ProjectXSceneObject plobj = (ProjectXSceneObject)
            ctx.getLocationDirector().getPlaceObject();
        if (plobj == null) {
            return;
        }
        // Instead of printing a message, this listener takes the result, casts it to
        // PlayerEquipment and shows it in the HUD. It assumes the current view is a
        // ProjectXSceneView.
        FeedbackListener fl = new FeedbackListener(ctx, "social") {
            public void requestProcessed (Object result) {
                ((ProjectXSceneView)_ctx.getApp().getView()).
                    getHudWindow().showPlayerEquipment((PlayerEquipment)result);
            }
        };
        plobj.projectXSceneService.inspectKnight(knname, fl);
    }

    /**
     * Ask the specified knight to become friends.
     */
    public static void befriendKnight (ProjectXContext ctx, Name name, String message)
    {
        FeedbackListener fl = new FeedbackListener(
            ctx, "social", MessageBundle.tcompose("m.friend_request_sent", name));
        // The subject is a translated fixed string, while the message body is whatever the user
        // typed into the befriend dialog.
        String subject = ctx.xlate("social", "m.friend_req_subj");
        ctx.getClient().requireService(SocialService.class).befriendKnight(name, subject, message, fl);
    }

    public KnightPopupMenu (
        ProjectXContext ctx, Window parent, Name name, boolean online, boolean join)
    {
        super(ctx, parent);
        _name = name;
        ProjectXOccupantInfo occInfo = (ProjectXOccupantInfo)_ctx.getOccupantDirector().
            getOccupantInfo(name);
        // A knight counts as a game master if its name type says so, or if its occupant info marks
        // it as one. occInfo is null when the knight is not an occupant of the current place.
        boolean gm = (name instanceof GameMasterName) || (occInfo != null &&
            occInfo.type == ProjectXOccupantInfo.Type.GAME_MASTER);
        // The party object is kept at construction time and later used by the invite_to_party
        // action.
        _partyobj = (LevelPartyObject)ctx.getPartyDirector().getDObject(LevelPartyObject.class);

        // set the title
        setTitle(name.toString());

        PlayerObject plobj = _ctx.getPlayerObject();

        // Every item is added inside this check, so a menu opened on the player's own knight shows
        // only its title.
        if (!plobj.knight.equals(name)) {
            // add the appropriate operations
            if (_ctx.getMuteDirector().isMuted(name)) {
                addMenuItem("unmute");
                if (plobj.friends.containsKey(name)) {
                    addMenuItem("unfriend");
                }
            } else {
                if (online) {
                    addMenuItem("tell");
                }
                if (join) {
                    addMenuItem("join");
                }
                // Inviting needs four things: the knight is online, the player has a party, the
                // knight is not already a member, and the party allows invites given whether the
                // player is its leader.
                if (online && _partyobj != null && _partyobj.getMember(_name) == null &&
                    _partyobj.canInvite(_ctx.getPartyDirector().amPartyLeader())) {
                    addMenuItem("social", "invite_to_party");
                }
                // Trade and inspect travel through the current scene object, so they are offered
                // only for knights present in the current place.
                if (occInfo != null) {
                    addMenuItem("trade");
                    addMenuItem("inspect");
                }
                if (!gm) {
                    addMenuItem("mute");
                }
                if (plobj.friends.containsKey(name)) {
                    addMenuItem("unfriend");
                } else if (!gm && plobj.friends.size() < 250) {
                    addMenuItem("befriend");
                }
                GuildObject guildobj = (GuildObject)_ctx.getGuildDirector().getDObject();
                if (!gm && _ctx.getGuildDirector().canRecruit()
                    && !_ctx.getGuildDirector().isGuildMember(name)) {
                    addMenuItem("recruit");
                }
            }
            addMenuItem("complain");
        }
    }

    /**
     * The one-argument form looks up item labels in the "projectx" bundle. invite_to_party uses
     * the "social" bundle instead.
     */
    public void addMenuItem (String action)
    {
        addMenuItem("projectx", action);
    }

    public void popupLater ( final int x, final int y, final boolean above)
    {
        // Posting to the run queue delays the popup until the current event processing has
        // finished. The coordinates are captured as final values for the deferred call.
        _ctx.getApp().getRunQueue().postRunnable(new Runnable() {
            public void run () {
                popup(x, y, above);
            }
        });
    }

    // documentation inherited
    public void doAction (String action)
    {
        // The action keys here match those added in the constructor. Any unrecognized key does
        // nothing.
        if (action.equals("tell")) {
            ((ProjectXChatDirector)_ctx.getChatDirector()).getEntry().showTell(_name);

        } else if (action.equals("join")) {
            _ctx.getClient().requireService(SocialService.class).joinFriend(
                _name, new FeedbackListener(_ctx, "social"));

        } else if (action.equals("trade")) {
            requestTrade(_ctx, _name);

        } else if (action.equals("inspect")) {
            inspectKnight(_ctx, _name);

        } else if (action.equals("mute")) {
            _ctx.getMuteDirector().setMuted(_name, true);

        } else if (action.equals("unmute")) {
            _ctx.getMuteDirector().setMuted(_name, false);

        } else if (action.equals("befriend")) {
            showBefriendDialog();

        } else if (action.equals("unfriend")) {
            showUnfriendDialog();

        } else if (action.equals("recruit")) {
            _ctx.getGuildDirector().recruit(_name);
            
        } else if (action.equals("complain")) {
            (new ComplainTree(_ctx, _name)).show();

        } else if (action.equals("invite_to_party")) {
            FeedbackListener fl = new FeedbackListener(
                _ctx, "social", MessageBundle.tcompose("m.invited", _name));
            // _partyobj is non-null here, because this item is added only when a party object
            // existed at construction.
            _partyobj.levelPartyService.inviteMember(_name, fl);
        }
    }

    /**
     * Shows the dialog allowing the user to send a befriend request.
     */
    protected void showBefriendDialog ()
    {
        String msg = MessageBundle.tcompose("m.befriend_message_name", _name);
        // The text the user accepts becomes the message body of the friend request. No validation
        // is applied, so empty text is allowed.
        new OptionDialog(_ctx, "social", null, msg, true,
                "m.cancel", "m.submit_request") {
            protected void createInputValidator () {
                // no input validation needed
            }
            protected void wasAccepted (String input) {
                befriendKnight(_ctx, _name, input);
            }
        }.show();
    }

    /**
     * Shows the yes/no dialog for unfriending.
     */
    protected void showUnfriendDialog ()
    {
        String msg = MessageBundle.tcompose("m.confirm_unfriend", _name);
        new OptionDialog(_ctx, "social", msg,
                "m.cancel", "m.unfriend") {
            // The unfriend request is sent only if the user confirms. Cancelling sends nothing.
            protected void wasAccepted () {
                FeedbackListener fl = new FeedbackListener(
                    _ctx, "social", MessageBundle.tcompose("m.unfriended", _name));
                _ctx.getClient().requireService(SocialService.class).unfriendKnight(_name, fl);
            }
        }.show();
    }

    /** Our party object. */
    protected LevelPartyObject _partyobj;

    /** The name of the knight with which we're popping up. */
    protected Name _name;
}
