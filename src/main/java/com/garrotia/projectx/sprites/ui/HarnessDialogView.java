/*
 * Builds the harness installer dialog: one check box for each sprite on the player object, placed
 * into the interface's "userInterface" slot. On "install" it sends the ids of the checked sprites
 * through the installer service in the dialog info, and the result handler closes the dialog. The
 * _boxes map is filled in the constructor and read only by the install listener, keyed by sprite
 * id.
 */
package com.garrotia.projectx.sprites.ui;

import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.projectx.client.PortraitDialog;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.sprites.data.HarnessDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

/**
 * The harness installer's dialog: lists the player's sprites, each with a check box, and asks
 * the installer to fit harnesses to the checked ones.
 */
public class HarnessDialogView extends PortraitDialog
{
    public HarnessDialogView (ProjectXContext ctx, SceneView view, final HarnessDialogInfo info)
    {
        super(ctx, view, "ui/harness/interface.dat", info);
        _msgs = ctx.getMessageManager().getBundle("sprites");
        applyPortrait(_msgs, info);
        _interface.setText("title", _msgs.get("t.harness_installer"));

        Container list = new Container(ctx, GroupLayout.makeVert(GroupLayout.TOP));
        // Boxes are added in the order of the player's sprite list, and _boxes is a LinkedHashMap,
        // so the install listener walks them in that same order; two sprites with the same id
        // would leave only the later box in the map.
        for (BattleSprite sprite : ctx.getPlayerObject().sprites) {
            CheckBox box = new CheckBox(ctx, sprite.getDisplayName(ctx));
            list.add(box);
            _boxes.put(sprite.getId(), box);
        }
        _interface.replace("userInterface", list);

        _interface.addListener("install", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                // The ids are read at the moment of the click, so a box unchecked before pressing
                // install leaves its sprite out.
                Set<Integer> ids = Sets.newHashSet();
                for (Map.Entry<Integer, CheckBox> entry : _boxes.entrySet()) {
                    if (entry.getValue().isSelected()) {
                        ids.add(entry.getKey());
                    }
                }
                // With nothing checked the click does nothing: no request is sent and the dialog
                // stays open.
                if (!ids.isEmpty()) {
                    info.installerService.a(ids, new ButtonSet<Object>(_ctx, "sprites") {
                        @Override public void handleResult (Object result) {
                            // The ButtonSet base handles the result first, then this dialog is
                            // dismissed.
                            super.handleResult(result);
                            dismiss();
                        }
                    });
                }
            }
        });
        // The dismiss control closes the dialog without sending anything.
        _interface.addListener("dismiss", dismissListener());
    }

    /** The check box of each sprite, by sprite id. */
    protected Map<Integer, CheckBox> _boxes = Maps.newLinkedHashMap();
}
