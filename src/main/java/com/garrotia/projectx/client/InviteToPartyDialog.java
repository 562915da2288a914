/*
 * Name input dialog for inviting a player to the current level party, with a list of friends
 * placed beside the name input to choose from. Confirming sends the invite through the party
 * service held by the menu that opened the dialog. A chat listener built from the m.invited
 * message with the name filled in receives the result.
 */
package com.garrotia.projectx.client;

import com.google.common.base.Predicate;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.NameInputDialog;
import com.garrotia.projectx.social.client.FeedListPanelFriends;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

/**
 * Displays a dialog for entering the name of a player to invite to the party.
 */
final class InviteToPartyDialog extends NameInputDialog
{
    InviteToPartyDialog (PlayerContextMenu menu, ProjectXContext ctx, String bundle, String title, String titleKey,
                         String buttonKEY, String okkey) {
        super(ctx, bundle, null, titleKey, buttonKEY, okkey);
        _pm = menu;
        // add a list of online friends who are not yet in the party
        _input.getParent().add(1,
                FeedListPanelFriends.createFriendList(_ctx, _ctx.xlate("social", "m.friendslist_low"),
                        _input, new Predicate() {
                    @Override
                    public boolean apply(Object object) {
                        FriendEntry entry = (FriendEntry)object;
                        if(entry.whereabouts.isOnline() &&
                                !_ctx.getPartyDirector().isPartyMember(entry.name)) {
                            return true;
                        }
                        return false;
                    }
        }));
        _input.setPreferredWidth(200);
    }

    @Override
    protected void submitName (Name name) {
        ChatEntryListener handler = new ChatEntryListener(_ctx, "social",
                MessageBundle.compose("m.invited", name));
        // The menu sets levelParty only in addPartyOptions, and it adds the invite item that opens
        // this dialog only when levelParty is non-null.
        _pm.levelParty.levelPartyService.inviteMember(name, handler);
    }

    private PlayerContextMenu _pm;
}
