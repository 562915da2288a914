package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.Window;
import com.garrotia.projectx.client.HudWindow;
import com.garrotia.projectx.client.LoadingWindow;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.util.MessageBundle;

/**
 * Handles the in-level dungeon scene.
 */
public class LevelSceneView extends DungeonSceneView
{
    public LevelSceneView (ProjectXContext ctx, LevelSceneController ctrl)
    {
        super(ctx, ctrl);
    }

    /**
     * Shows the plain scene title in the lobby or when there is no level party, otherwise a
     * localized depth label built from the party's depth.
     */
    public String getFloor ()
    {
        String name = getSceneTitle();
        LevelPartyObject partyobj =
            _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
        return (partyobj == null || partyobj.lobby) ? name :
            _ctx.xlate("dungeon", MessageBundle.tcompose(
                "m.depth", String.valueOf(partyobj.depth)));
    }

    /**
     * Shows the end-of-level dialog.
     */
    public void showEndLevel ()
    {
        // Drops the current target so nothing keeps pointing at it while the report is up.
        _targetSprite = null;

        // show the report box
        _report = new ReportWindow(_ctx, this);

        // hide the hud
        if (_hudWindow.isAdded()) {
            // State is saved before removal, and only when the HUD is actually added, so it can be
            // restored later.
            _hudWindow.saveState();
            _ctx.getRoot().removeWindow(_hudWindow);
        }
    }

    @Override // documentation inherited
    protected HudWindow createHudWindow ()
    {
        return new LevelHudWindow(_ctx, this);
    }

    @Override // documentation inherited
    protected Window maybeCreateLoadingWindow (TudeySceneModel model)
    {
        return new LoadingWindow(_ctx, this) {
            protected int getTip () {
                // When a level party object is present and on floor 1 the tip is
                // fixed to 1, elsewhere the default choice applies.
                LevelPartyObject partyobj =
                    _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
                if (partyobj != null && partyobj.floor == 1) {
                    return 1;
                }
                return super.getTip();
            }
        };
    }

    /** The floor report window, if visible. */
    protected ReportWindow _report;
}
