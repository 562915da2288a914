/*
 * MissionSceneController creates this scene view. Its loading window, ComlinkLoadingPanel, shows a
 * connection percentage while loading and, at full progress, removes itself from the root and
 * calls fadedIn.
 */
package com.garrotia.projectx.mission.client;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Window;
import com.garrotia.projectx.building.client.BuildingSceneView;
import com.garrotia.projectx.client.HudWindow;
import com.garrotia.projectx.client.LoadingWindow;
import com.garrotia.projectx.client.ProjectXSceneController;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.data.TudeySceneModel;

/**
 * Building view whose HUD binds no keys. Its loading slot holds the comlink loading window.
 */
public final class MissionScene extends BuildingSceneView
{
    public static final class ComlinkLoadingPanel extends LoadingWindow
    {

        @Override
        protected final void update(float f)
        {
            // Only a progress of exactly 1.0 ends loading. Any other value shows a rounded
            // percentage, so 0.456 displays 46.
            if (f == 1.0F)
            {
                _ctx.getRoot().removeWindow(this);
                fadedIn();
            } else
            {
                progressLabel.setText(_msgs.formatText("m.connecting", String.valueOf(Math.round(100F * f))));
            }
        }

        private Label progressLabel;

        protected ComlinkLoadingPanel(ProjectXContext ctx, MissionScene missionscene)
        {
            super(ctx, missionscene, "ui/loading/interface_comlink.dat");
            progressLabel = (Label)getComponent("progress");
        }
    }


    public MissionScene(ProjectXContext ctx, MissionSceneController townScene)
    {
        super(ctx, townScene);
    }

    @Override
    protected final HudWindow createHudWindow()
    {
        return new HudWindow(_ctx, this) {

            @Override
            public final void bindKeys(ProjectXSceneController ctrl)
            {
            }

        };
    }

    @Override
    protected final Window maybeCreateLoadingWindow(TudeySceneModel model)
    {
        // A fresh panel is returned for every model, so this scene always has a loading window.
        return new ComlinkLoadingPanel(_ctx, this);
    }
}
