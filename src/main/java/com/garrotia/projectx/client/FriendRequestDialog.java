/*
 * Name input dialog with an added free-text message field, so that confirming sends a friend
 * request carrying both the entered name and that message. The message field can also confirm the
 * dialog directly when its action fires.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.GuiPopup;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener2;
import com.garrotia.opengl.gui.layout.LayoutPolicy;
import com.garrotia.projectx.client.ui.NameInputDialog;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

/**
 * Displays a dialog for entering the text of a request to befriend a user.
 */
final class FriendRequestDialog extends NameInputDialog
{
    FriendRequestDialog (PlayerContextMenu menu, ProjectXContext ctx, String bundle, String title, String titleKey,
                         String buttonKEY, String okkey, GuiPopup nameField) {
        super(ctx, bundle, null, titleKey, buttonKEY, okkey);

        _nameField = nameField;

        // add the friend request text input
        int index = getComponentCount()-1;
        // Inserting at one below the component count places the spacer, label and field, in that
        // order, ahead of the dialog's last component.
        add(index, new Spacer(_ctx, 1, 5), LayoutPolicy.FIXED);
        add(index+1, new Label(_ctx, _ctx.xlate("social", "m.befriend_message")));
        add(index+2, _nameField);
        nameField.addListener(new ActionListener2() {
            public void actionPerformed (ActionEvent event) {
                // The field's action submits only while the OK button is enabled, so it follows
                // the same check as clicking OK; the dialog is dismissed before onConfirm runs.
                if (_okButton.isEnabled()) {
                    dismiss();
                    onConfirm();
                }
            }
        });
    }

    @Override
    protected void submitName(Name name) {
        OccupantPopupMenu.sendFriendRequest(_ctx, name,
                _nameField.getText());
    }

    private GuiPopup _nameField;
}
