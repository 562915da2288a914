package com.garrotia.projectx.design.editor;

import com.google.common.collect.Lists;
import com.garrotia.projectx.client.PortraitDialog;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.ui.CardPanel;
import com.garrotia.projectx.design.data.DesignCodes;
import com.garrotia.projectx.design.data.RoomDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * Displays the room dialog.
 */
public final class RoomDialog extends PortraitDialog
    implements DesignCodes
{
    /**
     * Creates a new room dialog.
     * @param ctx A reference to the client context.
     * @param sceneView The scene view instance.
     * @param info The room dialog info.
     */
    public RoomDialog (final ProjectXContext ctx, final SceneView sceneView,
        final RoomDialogInfo info)
    {
        super(ctx, sceneView, "ui/design/room/interface.dat", info);

        List<CardPanel.Card> cards = Lists.newArrayList();
        cards.add(new CardPanel.Card(
            "m.place_room", "ui/design/room/images/cards/place.png", info.canSeeRoom(ctx))
        {
            @Override
            public void execute ()
            {
                // Each card dismisses this dialog before adding its follow-up window, so the two
                // are not left open together.
                RoomDialog.this.dismiss();
                ctx.getRoot().addWindow(
                    new RoomPlacerDialog(ctx, sceneView, info), true);
            }
        });
        cards.add(new CardPanel.Card(
            "m.place_door", "ui/design/room/images/cards/door.png", info.canEnterRoom(ctx))
        {
            @Override
            public void execute ()
            {
                RoomDialog.this.dismiss();
                ctx.getRoot().addWindow(
                    new DoorPlacerPanel(ctx, sceneView, info), true);
            }
        });
        boolean canName;
        // canName is true only for rooms that can be named. isEditable runs only on that path,
        // and if it throws, the dialog is not built.
        if (info.info.room.canBeNamed()) {
            RoomDialogInfo.isEditable();
            canName = true;
        } else {
            canName = false;
        }
        cards.add(new CardPanel.Card(
            "m.name_room", "ui/design/room/images/cards/name.png", canName)
        {
            @Override
            public void execute ()
            {
                RoomDialog.this.dismiss();
                ctx.getRoot().addWindow(
                    new RoomNameDialog(ctx, info), true);
            }
        });

        // start off the interface
        _interface.setText("title", ctx.xlate("design",
            "t.room"));
        // The cards appear in the order they were added: place room, place door, then name room.
        _interface.replace("userInterface",
            new CardPanel(ctx, "design", cards));
        _interface.addListener("dismiss", dismissListener());
    }
}
