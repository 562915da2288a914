package com.garrotia.projectx.dungeon.server;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.server.CrowdSession;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.server.ProjectXClientLiaison;

/**
 * Client liaison for {@link LevelSceneManager}s that removes idle players from their party.
 */
public class LevelClientLiaison extends ProjectXClientLiaison
{
    public LevelClientLiaison (LevelSceneManager scenemgr, BodyObject user,
                               CrowdSession session)
    {
        super(scenemgr, user, session);
    }

    @Override
    public void postDelta ()
    {
        // the dungeon times out players after 10 minutes of inaction
        if (_lastInput != 0 && _scenemgr.getTimestamp() - _lastInput > IDLE_BOOT_TIME) {
            Party party = ((LevelSceneManager)_scenemgr).getInstance().getParty();
            // always allow players to remain in the tutorial
            if (!party.isTutorial()) {
                party.removePlayer((PlayerObject)_bodyobj, true);
            }
        }
        super.postDelta();
    }

    /** After how much time does the dungeon boot the user? */
    protected static final int IDLE_BOOT_TIME = 10 * 60 * 1000;
}
