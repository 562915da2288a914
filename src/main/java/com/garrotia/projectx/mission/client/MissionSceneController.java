/*
 * Scene controller for the mission scene. It creates a MissionScene and stores it as the scene
 * view, forbids spawning, reports itself as a town scene, and has no HUD. It fixes most
 * input-frame parameters and consumes the "town" action by clearing ident notices.
 */
package com.garrotia.projectx.mission.client;

import com.garrotia.crowd.client.PlaceView;
import com.garrotia.crowd.util.CrowdContext;
import com.garrotia.projectx.building.client.BuildingSceneController;
import com.garrotia.projectx.client.IdentService;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.data.InputFrame;

// Referenced classes of package com.garrotia.projectx.mission.client:
//            MissionScene

public final class MissionSceneController extends BuildingSceneController
{

    @Override
    protected final PlaceView createPlaceView(CrowdContext context)
    {
        // The created scene is also kept in _tsview.
        return _tsview = new MissionScene((ProjectXContext)context, this);
    }

    protected final boolean allowsSpawning()
    {
        return false;
    }

    protected final boolean isTownScene()
    {
        return true;
    }

    @Override
    public final boolean handleAction(Object obj, String s, Object obj1)
    {
        if ("town".equals(s))
        {
            // Returns true, so the superclass never sees "town".
            _ctx.getClient().getService(IdentService.class).clearNotices();
            return true;
        } else
        {
            return super.handleAction(obj, s, obj1);
        }
    }

    @Override
    protected final InputFrame createInputFrame(int i, float f, float f1, int j)
    {
        // Only the first argument is kept; the other three are replaced by the fixed values -π/2,
        // 0 and 2.
        return super.createInputFrame(i, -1.5707964F, 0.0F, 2);
    }

    protected final boolean hasHud()
    {
        return false;
    }
}
