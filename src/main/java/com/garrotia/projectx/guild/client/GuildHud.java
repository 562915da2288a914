/*
 * Guild heads-up display that adds nothing to HudPanel; the constructor only passes the context
 * and scene view up.
 */
package com.garrotia.projectx.guild.client;

import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.hud.HudPanel;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Heads-up display panel of the guild client.
 */
public final class GuildHud extends HudPanel
{
    public GuildHud (ProjectXContext ctx, SceneView view)
    {
        super(ctx, view);
    }
}
