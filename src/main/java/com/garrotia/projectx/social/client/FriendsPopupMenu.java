/*
 * Builds the friends options popup menu. Its constructor sets the title and offers "add_friend"
 * only while the player has fewer than 250 friends. Choosing that item opens a name dialog with an
 * added message field, and accepting the dialog passes the name and message to
 * KnightPopupMenu.befriendKnight.
 */
package com.garrotia.projectx.social.client;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.projectx.client.KnightPopupMenu;
import com.garrotia.projectx.client.ui.NameDialog;
import com.garrotia.projectx.client.ui.ProjectXPopupMenu;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

/**
 * Displays the friends options popup menu.
 */
public class FriendsPopupMenu extends ProjectXPopupMenu
    implements ProjectXCodes
{
    public FriendsPopupMenu (ProjectXContext ctx, Window parent)
    {
        super(ctx, parent);

        // set the title
        setTitle(_msgs.get("m.friends_options"));

        // add options
        int friendCount = _ctx.getPlayerObject().friends.size();
        // With 249 friends the item is added; at 250 or more the menu has only its title.
        if (friendCount < 250) {
            addMenuItem("add_friend");
        }
    }

    /**
     * Helper function - adds a menu item from the social bundle.
     */
    public void addMenuItem (String action)
    {
        // The labels for these items are looked up in the "social" bundle.
        addMenuItem("social", action);
    }

    @Override
    public void doAction (String action)
    {
        // Actions arrive as the strings given to addMenuItem, and anything unrecognised is
        // ignored.
        if (action.equals("add_friend")) {
            showAddFriendDialog();
        }
    }

    /**
     * Provides for adding a friend by name.
     */
    protected void showAddFriendDialog ()
    {
        final TextField message = new TextField(_ctx);
        message.setPreferredWidth(400);
        new NameDialog(_ctx, "social", null, "m.befriend_name",
                "m.cancel", "m.submit_request") {
            {
                // Inserting at the last index and then at idx+1 and idx+2 places the spacer, label
                // and field in that order, ahead of the dialog's final component.
                int idx = getComponentCount()-1;

                add(idx, new Spacer(_ctx, 1, 5), GroupLayout.FIXED);
                add(idx+1, new Label(_ctx, _msgs.xlate("m.befriend_message")));
                add(idx+2, message);
                message.addListener(new ActionListener() {
                    public void actionPerformed (ActionEvent event) {
                        // Pressing Enter in the message field submits only when the accept button
                        // is enabled.
                        if (_accept.isEnabled()) {
                            dismiss();
                            wasAccepted();
                        }
                    }
                });
            }
            @Override
            protected void wasAccepted (Name name) {
                KnightPopupMenu.befriendKnight(_ctx, name, message.getText());
            }
        }.show();
    }

    /**
     * The instance initializer runs after the super constructor has set _ctx and before the
     * constructor body, so _msgs is ready for setTitle.
     */
    protected MessageBundle _msgs;
    {
        _msgs = _ctx.getMessageManager().getBundle("social");
    }
}
