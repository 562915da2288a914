/*
 * Builds a popup of party options whose entries depend on the active level party's settings and on
 * whether the local player leads it, then turns the chosen entry into a level party service
 * request or a dialog. The two field initializers at the end run after the superclass constructor
 * returns and before the constructor body, so the menu is built from the level party object found
 * at that moment. When that lookup yields null, only leave_party is added.
 */
package com.garrotia.projectx.dungeon.client;

import com.google.common.collect.Lists;
import com.garrotia.opengl.gui.ComboBox;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.opengl.gui.icon.ImageIcon;
import com.garrotia.projectx.client.OptionsDialog;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.client.ui.NameDialog;
import com.garrotia.projectx.client.ui.OptionDialog;
import com.garrotia.projectx.client.ui.ProjectXPopupMenu;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.List;

/**
 * A popup menu of party-related options.
 */
public class PartyPopupMenu extends ProjectXPopupMenu
{
    public PartyPopupMenu (ProjectXContext ctx, Window parent)
    {
        super(ctx, parent);
        setTitle(_msgs.get("m.party_options"));

        boolean leader = _ctx.getPartyDirector().amPartyLeader();

        // Every option except leaving needs a level party that can hold more than one member; with
        // a member limit of 1 the menu holds just leave_party.
        if ((_partyobj != null) && (_partyobj.memberLimit > 1)) {
            if (leader) {
                // Checkbox items show the current flag, and doAction sends its negation, so
                // choosing a checked lock_party requests that invite-only be turned off.
                addMenuItem("lock_party", _partyobj.inviteOnly);
                // Friend and guild permissions are offered only while the party is invite-only.
                if (_partyobj.inviteOnly) {
                    addMenuItem("allow_friends", _partyobj.allowFriends);
                    addMenuItem("allow_guild", _partyobj.allowGuild);
                }
            }

            // The leadership flag is passed in, and the party object decides whether inviting is
            // allowed.
            if (_partyobj.canInvite(leader)) {
                addMenuItem("invite_to_party");
            }
            // Going solo needs at least one other member: a party of 2 shows it, a party of 1 does
            // not.
            if (_partyobj.members.size() > 1) {
                addMenuItem("go_solo");
            }
        }
        addMenuItem("leave_party");
    }

    // convenience for adding menu items
    public void addMenuItem (String action)
    {
        addMenuItem("social", action);
    }

    // convenience for adding checkbox menu items
    public void addMenuItem (String action, boolean checked)
    {
        addMenuItem("social", action, checkIcon(checked));
    }

    @Override
    public void doAction (String action)
    {
        if (action.equals("lock_party")) {
            _partyobj.levelPartyService.setInviteOnly(!_partyobj.inviteOnly,
                new FeedbackListener(_ctx, "social"));

        } else if (action.equals("allow_friends")) {
            _partyobj.levelPartyService.setAllowFriends(!_partyobj.allowFriends,
                new FeedbackListener(_ctx, "social"));

        } else if (action.equals("allow_guild")) {
            _partyobj.levelPartyService.setAllowGuild(!_partyobj.allowGuild,
                new FeedbackListener(_ctx, "social"));

        } else if (action.equals("invite_to_party")) {
            showInviteMemberDialog();

        } else if (action.equals("go_solo")) {
            new OptionDialog(_ctx, "social", "m.confirm_go_solo", "m.cancel", "b.go_solo") {
                protected void wasAccepted () {
                    // The request boots the local player's own knight, and it is sent only if the
                    // confirmation dialog is accepted.
                    _partyobj.levelPartyService.bootMember(
                        _ctx.getPlayerObject().knight, new FeedbackListener(_ctx, "social"));
                }
            }.show();

        } else if (action.equals("leave_party")) {
            // Leaving goes through the shared return dialog rather than calling leaveParty
            // directly.
            OptionsDialog.showReturnDialog(_ctx);
        }
    }

    protected void showInviteMemberDialog ()
    {
        // build a list of options
        List<String> items = Lists.newArrayList();
        // Index 0 is a heading entry, which the combo listener ignores so that picking it leaves
        // the typed name untouched.
        items.add(_msgs.get("m.friendslist_low"));
        for (FriendEntry friend : _ctx.getPlayerObject().friends) {
            // Only friends who are online and not already in the party are listed.
            if (friend.whereabouts.isOnline() &&
                !_ctx.getPartyDirector().isPartyMember(friend.name)) {
                items.add(friend.name.toString());
            }
        }
        final ComboBox friends = new ComboBox(_ctx, items);
        friends.setSelectedIndex(0);
        friends.setPreferredSize(125, -1);

        // show the dialog
        new NameDialog(_ctx, "social", null, "m.invite_name", "m.cancel", "m.invite_low") {
            {
                // add combo box
                friends.addListener(new ActionListener () {
                    public void actionPerformed (ActionEvent event) {
                        if (friends.getSelectedIndex() > 0) {
                            _input.setText((String)friends.getSelected());
                        }
                    }
                });
                // The combo box is inserted at position 1 in the input's container, next to the
                // text field.
                _input.getParent().add(1, friends);
                _input.setPreferredWidth(200);
            }

            protected void wasAccepted (Name name) {
                FeedbackListener fl = new FeedbackListener(_ctx, "social", MessageBundle.tcompose(
                    "m.invited", name));
                // The success message is composed with the invited name, so feedback names who was
                // invited.
                _partyobj.levelPartyService.inviteMember(name, fl);
            }
        }.show();
    }

    /**
     * Returns a check or uncheck icon depending on the state.
     */
    public Icon checkIcon (boolean checked)
    {
        return new ImageIcon(_ctx.getImageCache().getImage(
            checked ? CHECK_ICON : UNCHECK_ICON));
    }

    /**
     * These run before the constructor body, which reads both fields.
     */
    protected MessageBundle _msgs = _ctx.getMessageManager().getBundle("social");
    protected LevelPartyObject _partyobj =
        _ctx.getPartyDirector().getDObject(LevelPartyObject.class);

    /** Icon for selected items. */
    protected static final String CHECK_ICON =
        "ui/checkbox/checked.png";

    /** Icon for unselected items. */
    protected static final String UNCHECK_ICON =
        "ui/checkbox/unchecked.png";
}
