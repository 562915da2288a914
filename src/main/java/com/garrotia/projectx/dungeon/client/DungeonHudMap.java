/*
 * HUD panel map variant that draws each occupant in the occupant's own color with no player icons,
 * leaves occupant visibility and display mode to n.a, and skips drawing the whole panel whenever
 * n.a reports so for the scene view.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.openal.n;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.hud.HudPanel;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.map.client.AbstractMapComponent;
import com.garrotia.projectx.util.ProjectXContext;

public class DungeonHudMap extends HudPanel
{
    public DungeonHudMap (ProjectXContext ctx, SceneView sceneView)
    {
        super(ctx, sceneView);
    }

    /** Returns the color to use for the given occupant. */
    @Override
    protected final int getOccupantColor (ProjectXOccupantInfo info, boolean traversing)
    {
        // The traversing flag has no effect here; the color comes straight from the occupant info.
        return info.color;
    }

    @Override
    protected final boolean isShowingPlayerIcons ()
    {
        return false;
    }

    @Override
    protected final boolean isOccupantShown (
        ProjectXOccupantInfo info, com.garrotia.tudey.a.b.a_2 target)
    {
        return n.a(_sceneView, target);
    }

    @Override
    protected AbstractMapComponent.ShowOccupant getShowOccupant (
        com.garrotia.tudey.a.b.a_2 target, ProjectXOccupantInfo info)
    {
        return n.a(target);
    }

    @Override
    protected void renderComponent (Renderer renderer)
    {
        // When this check is true nothing is drawn, not even the base panel.
        if (n.a(_sceneView)) {
            return;
        }
        super.renderComponent(renderer);
    }
}
