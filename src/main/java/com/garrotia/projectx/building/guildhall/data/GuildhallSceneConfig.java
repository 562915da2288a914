/*
 * Overrides all three building scene hooks so guildhall scenes report the type "guildhall", get a
 * GuildhallSceneController and name the guildhall scene manager instead.
 */
package com.garrotia.projectx.building.guildhall.data;

import com.garrotia.crowd.client.PlaceController;
import com.garrotia.projectx.building.data.BuildingSceneConfig;
import com.garrotia.projectx.building.guildhall.client.GuildhallSceneController;

/**
 * Configures a guildhall scene.
 */
public class GuildhallSceneConfig extends BuildingSceneConfig
{
    @Override // documentation inherited
    public String getType ()
    {
        // This key sets guildhall scenes apart from plain "building" scenes of the parent config.
        return "guildhall";
    }

    @Override // documentation inherited
    public PlaceController createController ()
    {
        return new GuildhallSceneController();
    }

    @Override // documentation inherited
    public String getManagerClassName ()
    {
        return "com.garrotia.projectx.building.guildhall.server.GuildhallSceneManager";
    }
}
