// Stand-in for a client session of the world layer, written from this project's callers: a
// body's status follows its session and it leaves its place when the session ends.
package com.garrotia.crowd.server;

import com.google.inject.Inject;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.presents.server.PresentsSession;

public class CrowdSession extends PresentsSession
{
    @Override
    protected void sessionWillStart ()
    {
        super.sessionWillStart();
        if (_clobj instanceof BodyObject) {
            _bodyman.updateOccupantStatus((BodyObject)_clobj, OccupantInfo.ACTIVE);
        }
    }

    @Override
    protected void sessionDidEnd ()
    {
        super.sessionDidEnd();
        if (_clobj instanceof BodyObject) {
            _locman.leaveOccupiedPlace((BodyObject)_clobj);
        }
    }

    @Inject protected BodyManager _bodyman;
    @Inject protected LocationManager _locman;
}
