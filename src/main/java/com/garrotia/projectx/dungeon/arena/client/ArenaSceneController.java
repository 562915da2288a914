/*
 * Builds an arena scene view when the party object is an arena one, and otherwise the dungeon
 * view.
 */
package com.garrotia.projectx.dungeon.arena.client;

import com.garrotia.projectx.dungeon.arena.data.ArenaPartyObject;
import com.garrotia.projectx.dungeon.client.DungeonSceneController;
import com.garrotia.projectx.dungeon.client.DungeonSceneView;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.util.ProjectXContext;

public class ArenaSceneController extends DungeonSceneController
{
    @Override // from PlaceController
    protected DungeonSceneView createPlaceView (ProjectXContext ctx, PartyObject pobj)
    {
        // Other party objects keep the dungeon behaviour.
        if (pobj instanceof ArenaPartyObject) {
            return new ArenaSceneView(ctx, this);
        }
        return super.createPlaceView(ctx, pobj);
    }
}
