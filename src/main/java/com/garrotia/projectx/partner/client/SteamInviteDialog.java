/*
 * Builds a window listing the given Steam friends as checkboxes and lets the user invite the
 * checked ones. The dialog listens to every friend checkbox, the "invite" component and the
 * "dontshow" checkbox. actionPerformed routes each event by its source: the don't-show box updates
 * a prompt preference, invite sends the checked ids to the Steam director and closes the window,
 * and any other event re-checks whether invite should be enabled. selectedFriendIds walks the
 * list's children and is the one place the current selection is read.
 */
package com.garrotia.projectx.partner.client;

import com.google.common.collect.Lists;
import com.garrotia.froth.SteamFriends;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

public final class SteamInviteDialog extends InterfaceWindow
    implements ActionListener
{
    public SteamInviteDialog (ProjectXContext ctx, List<Long> friendIds)
    {
        super(ctx, "ui/social/parts/interface_stminvite.dat");
        setLayer(1);

        // get the friends list
        friendsList = (Container)getComponent("friendslist");

        // listen to the dismiss buttons
        ActionListener dismiss = dismissListener();
        // The same listener goes on both "dismiss" and "cancel", so either one closes the window.
        _interface.addListener$77688d7e("dismiss", dismiss);
        _interface.addListener$77688d7e("cancel", dismiss);

        // listen to the invite button
        inviteButton = (e_2)getComponent("invite");
        inviteButton.addListener$2eebd3b8(this);

        // listen to the don't-show-again checkbox
        dontShowCheckbox = (CheckBox)getComponent("dontshow");
        dontShowCheckbox.addListener$2eebd3b8(this);

        // populate the list with friends
        friendsList.removeAll();
        // The list was cleared just above, so after this loop every child of friendsList is one of
        // these checkboxes, in the order of friendIds.
        for (Long friendId : friendIds) {
            CheckBox checkbox = new CheckBox(ctx,
                SteamFriends.getFriendPersonaName(friendId));
            checkbox.addListener$2eebd3b8(this);
            // The id is stored on the checkbox so that selectedFriendIds can read it back, and
            // that method casts it to Long.
            checkbox.setProperty("id", friendId);
            friendsList.add(checkbox, com.garrotia.opengl.gui.d.e.FIXED);
        }
        // Nothing is checked yet, so invite starts disabled until the first friend checkbox event
        // turns it on.
        inviteButton.setEnabled(false);
    }

    public final void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == dontShowCheckbox) {
            // The preference is stored inverted, so a checked box turns the invite-offer prompt
            // off.
            ProjectXPrefs.setPromptEnabled(
                ProjectXPrefs.ConfirmPrompt.OFFER_STEAM_INVITES,
                !dontShowCheckbox.isSelected());
        } else if (source == inviteButton) {
            _ctx.getSteamDirector().inviteFriends(selectedFriendIds());
            dismiss();
        } else {
            // Any other source is taken to be a friend checkbox; for example, unchecking the only
            // checked friend disables invite again.
            inviteButton.setEnabled(!selectedFriendIds().isEmpty());
        }
    }

    private List<Long> selectedFriendIds ()
    {
        List<Long> friendIds = Lists.newArrayList();
        int ccount = friendsList.getComponentCount();
        for (int ii = 0; ii < ccount; ii ++) {
            // The cast holds only while the constructor's loop is the sole thing that adds
            // children.
            CheckBox checkbox = (CheckBox)friendsList.getComponent(ii);
            if (checkbox.isSelected()) {
                friendIds.add((Long)checkbox.getProperty("id"));
            }
        }
        // Ids come back in list order; if nothing is checked, the list is empty.
        return friendIds;
    }

    /** A list of available friends. */
    private Container friendsList;

    /** The invitation button. */
    private e_2 inviteButton;

    /** The don't-show-again checkbox. */
    private CheckBox dontShowCheckbox;
}
