/*
 * Shows guildhall scenes with the current zone's translated name as subtitle, and falls back to
 * the building view's subtitle when no zone summary is available.
 */
package com.garrotia.projectx.building.guildhall.client;

import com.garrotia.projectx.building.client.BuildingSceneView;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.whirled.zone.data.ZoneSummary;

/**
 * Handles guildhall scenes.
 */
public class GuildhallSceneView extends BuildingSceneView
{
    public GuildhallSceneView (ProjectXContext ctx, GuildhallSceneController ctrl)
    {
        super(ctx, ctrl);
    }

    @Override
    public String getSceneSubtitle ()
    {
        ZoneSummary zone = _ctx.getZoneDirector().getZoneSummary();
        // The zone name is used as a translation key in the "projectx" bundle.
        return (zone == null) ? super.getSceneSubtitle() :
            _ctx.xlate("projectx", zone.name.toString());
    }
}
