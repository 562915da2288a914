package com.garrotia.projectx.design.editor;

import com.google.common.base.Objects;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.GuiPopup;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener2;
import com.garrotia.opengl.gui.event.TextEvent;
import com.garrotia.opengl.gui.event.TextListener;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.client.ui.MaxLengthDocument2;
import com.garrotia.projectx.design.data.DesignCodes;
import com.garrotia.projectx.design.data.RoomDialogInfo;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A dialog for naming a room.
 */
public final class RoomNameDialog extends InterfaceWindow
    implements DesignCodes
{
    /**
     * Creates a new room naming window.
     *
     * @param ctx A reference to the client context.
     * @param info The dialog info object.
     */
    public RoomNameDialog (final ProjectXContext ctx,
        final RoomDialogInfo info)
    {
        super(ctx, "ui/window/shell.dat");

        // start off the interface
        _interface.addListener("dismiss", dismissListener());
        _interface.setText("title", ctx.xlate("design",
            "t.room_name"));

        // construct and set the interface for the naming portion
        ConfigurableWidget nameInterface = new ConfigurableWidget(ctx,
            "ui/design/room/naming_interface.dat");
        _interface.replace("userInterface", nameInterface);
        nameField = (GuiPopup)nameInterface.getComponent("name");
        // The name field's document is built with a limit of 40.
        nameField.setDocument(new MaxLengthDocument2(40));
        String customName = info.info.name;
        // originalName comes from the stored custom name and the ticket's default name, then
        // translated. It is both the initial field text and the baseline that getNewName compares
        // against.
        originalName = ctx.xlate(Objects.firstNonNull(
            customName, Item.getDefaultName(ctx.getConfigManager(), info.info.room.getTicketName())));
        nameField.setText(originalName);
        nameButton = (Button)nameInterface.getComponent("name_btn");
        ActionListener2 listener = new ActionListener2()
        {
            // documentation inherited from interface ActionListener2
            public void actionPerformed (ActionEvent event)
            {
                // Submitting the unchanged name, e.g. by pressing Enter in the field, sends no
                // request.
                String newName = getNewName();
                if (newName == null) {
                    // no change
                    return;
                }
                info.roomService.requestCreate(info.info.location, newName,
                    new RoomRenameListener(RoomNameDialog.this, _ctx, "design", newName).disabling(
                        nameButton, nameField));
            }
        };
        nameButton.addListener(listener);
        // The same listener is on the button and the field, so either one can trigger the rename.
        nameField.addListener(listener);
        nameField.addListener(new TextListener() {
            public void textChanged (TextEvent event) {
                updateButtonState();
            }
        });
        // The button starts disabled, since the field holds originalName. The exception is a name
        // with surrounding whitespace, which trim makes differ.
        updateButtonState();
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();

        // Focus is requested only after super.wasAdded, once the window has been added.
        nameField.requestFocus();
    }

    /**
     * Gets the new name value from the name field.
     *
     * @return The updated room name field, or null if no change was made.
     */
    protected String getNewName ()
    {
        // The text is trimmed, so " Den " matches an original of "Den". A blank field yields "",
        // which counts as a change when the original is non-empty.
        String newName = nameField.getText().trim();
        if (newName.equals(originalName)) {
            return null;
        } else {
            return newName;
        }
    }

    /**
     * Updates the state of the request button, enabling it if the user
     * selected a new name and disabling it otherwise.
     */
    protected void updateButtonState ()
    {
        nameButton.setEnabled(null != getNewName());
    }

    /** The button that requests the new name. */
    protected Button nameButton;

    /** The popup field for the new name. */
    protected GuiPopup nameField;

    /** The original room name. */
    protected String originalName;
}
