/*
 * Creates the next-floor place view, passing itself so the view knows its factory; the party
 * argument is not used.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Creates the next floor place view.
 */
public class NextFloorFactory extends DungeonInputController
{

    @Override // documentation inherited
    protected DungeonPlaceView createController (final ProjectXContext ctx,
                                                         PartyObject party)
    {
        return new NextFloorController(ctx, this);
    }

}
