/*
 * Scene config for guild halls: it reports the "guildhall" type and drives the scene with a
 * GuildHallController.
 */
package com.garrotia.projectx.guild.data;

import com.google.common.base.Objects;
import com.garrotia.crowd.client.PlaceController;
import com.garrotia.projectx.data.ProjectXSceneConfig;
import com.garrotia.projectx.guild.client.GuildHallController;

public class GuildHallSceneConfig extends ProjectXSceneConfig
{
    @Override // from PlaceConfig
    public final String getType ()
    {
        return "guildhall";
    }

    @Override // from PlaceConfig
    public final String getBackground ()
    {
        // Falls back to guildhall.jpg only when the inherited background is null.
        return Objects.firstNonNull(super.getBackground(), "guildhall.jpg");
    }

    @Override // from PlaceConfig
    public final PlaceController createController ()
    {
        return new GuildHallController();
    }
}
