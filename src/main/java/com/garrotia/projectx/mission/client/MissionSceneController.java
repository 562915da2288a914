package com.garrotia.projectx.mission.client;

import com.garrotia.crowd.client.PlaceControllerContext;
import com.garrotia.presents.util.PresentsContext;
import com.garrotia.projectx.building.client.BuildingController;
import com.garrotia.projectx.client.IdentService;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.data.InputFrame;

// Referenced classes of package com.garrotia.projectx.mission.client:
//            MissionScene

public final class MissionTownScene extends BuildingController
{

    @Override
    protected final PlaceControllerContext createController(PresentsContext context)
    {
        // The created scene is also kept in controller.
        return controller = new MissionScene((ProjectXContext)context, this);
    }

    /**
     * A town scene here allows no spawning and has no HUD.
     */
    @Override
    protected final boolean allowsSpawning()
    {
        return false;
    }

    @Override
    protected final boolean isTownScene()
    {
        return true;
    }

    @Override
    public final boolean handleAction(Object obj, String s, Object obj1)
    {
        // The "town" action only clears notices and is consumed here. All other actions go to the
        // building controller.
        if ("town".equals(s))
        {
            _ctx.getClient().getService(IdentService.class).clearNotices();
            return true;
        } else
        {
            return super.handleAction(obj, s, obj1);
        }
    }

    @Override
    protected final InputFrame createFrame(int i, float f, float f1, int j)
    {
        // Only the first argument is kept. The rest are fixed, the first float being -pi/2
        // radians.
        return super.createFrame(i, -1.5707964F, 0.0F, 2);
    }

    @Override
    protected final boolean hasHud()
    {
        return false;
    }
}
