package com.garrotia.projectx.mission.client;

import com.garrotia.opengl.gui.GuiHost;
import com.garrotia.opengl.gui.Label;
import com.garrotia.projectx.building.client.BuildingView;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.GameView;
import com.garrotia.projectx.client.LoadingWindow;
import com.garrotia.projectx.client.hud.HudPanel;
import com.garrotia.projectx.client.Minimap;
import com.garrotia.projectx.map.client.VisibilityMapComponent;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Building view with no minimap, visibility map or HUD panel. Its HUD slot holds the comlink
 * loading window.
 */
public final class MissionScene extends BuildingView
{
    public static final class ComlinkLoadingPanel extends LoadingWindow
    {

        @Override
        protected final void onProgress(float f)
        {
            // Only exact completion removes the window and finishes loading. Other values show a
            // rounded percentage, so 0.374 shows 37.
            if (f == 1.0F)
            {
                _ctx.getRoot().removeWindow(this);
                loadingComplete();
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


    public MissionScene(ProjectXContext ctx, MissionTownScene townScene)
    {
        super(ctx, townScene);
    }

    @Override
    protected final ClientController createOverlay()
    {
        return new ClientController(_ctx, this) {

            // Left empty so the overlay controller sets up no controls.
            @Override
            protected final void initControls()
            {
            }

        };
    }

    @Override
    protected final GuiHost createHud()
    {
        return new ComlinkLoadingPanel(_ctx, this);
    }

    @Override
    protected final GameView createSceneView()
    {
        return new GameView(_ctx, this) {

            @Override
            public final VisibilityMapComponent createVisibilityMap(TudeyContext context, TudeySceneView scene)
            {
                TudeySceneView sceneCopy = scene;
                TudeyContext contextCopy = context;
                GameView gameviewCopy = this;
                // No visibility map is created for this view.
                return null;
            }

            @Override
            public final HudPanel createHudPanel(TudeyContext context, TudeySceneView scene)
            {
                return null;
            }

        };
    }

    @Override
    public final Minimap createMinimap()
    {
        return null;
    }
}
