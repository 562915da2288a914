// Stand-in for the server's manager of bodies, written from this project's callers: it keeps a
// body's status and its info in its place up to date.
package com.garrotia.crowd.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.data.OccupantInfo;

@Singleton
public class BodyManager
{
    /** Changes a body's occupant info in its place if the updater reports a change. */
    @SuppressWarnings("unchecked")
    public <T extends OccupantInfo> boolean updateOccupantInfo (BodyObject body,
        OccupantInfo.Updater<T> updater)
    {
        PlaceManager pmgr = _plreg.getPlaceManager(body.getPlaceOid());
        OccupantInfo info = (pmgr == null) ? null : pmgr.getOccupantInfo(body.getOid());
        if (info == null) {
            return false;
        }
        info = info.clone();
        if (!updater.update((T)info)) {
            return false;
        }
        pmgr.updateOccupantInfo(info);
        return true;
    }

    /** Sets a body's status, here and in its place. */
    public void updateOccupantStatus (BodyObject body, final byte status)
    {
        body.setStatus(status);
        updateOccupantInfo(body, new OccupantInfo.Updater<OccupantInfo>() {
            public boolean update (OccupantInfo info) {
                if (info.status == status) {
                    return false;
                }
                info.status = status;
                return true;
            }
        });
    }

    @Inject protected PlaceRegistry _plreg;
}
