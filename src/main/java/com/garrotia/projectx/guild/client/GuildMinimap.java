/*
 * Minimap for guild scenes whose floor label shows the scene view's place name on one line and its
 * position text on the next. The superclass is given null where the model would go.
 */
package com.garrotia.projectx.guild.client;

import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.Minimap;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.a.c.b_2;

public final class GuildMinimap extends Minimap
{
    public GuildMinimap (ProjectXContext ctx, SceneView sceneView, b_2 model)
    {
        super(ctx, sceneView, null);
        this.sceneView = sceneView;
    }
    
    @Override protected void updateFloor ()
    {
        _floor.setText(sceneView.getPlaceName() + "\n" + sceneView.getPositionText());
    }

    private final SceneView sceneView;
}
