// Stand-in for the engine's TudeySceneObject, written from this project's callers: the
// distributed object of a Tudey scene; finds the pawn of an occupant.
package com.garrotia.tudey.data;

import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.whirled.data.SceneObject;

public class TudeySceneObject extends SceneObject
{
    /** The service through which clients send their scene requests. */
    public TudeySceneMarshaller tudeySceneService;

    public void setTudeySceneService (TudeySceneMarshaller value)
    {
        TudeySceneMarshaller ovalue = tudeySceneService;
        requestAttributeChange("tudeySceneService", value, ovalue);
        tudeySceneService = value;
    }

    /** Returns the id of the pawn of the body with the given oid, or 0 if it has none. */
    public int getPawnId (int bodyOid)
    {
        for (OccupantInfo info : occupantInfo) {
            if (info.getBodyOid() == bodyOid && info instanceof TudeyOccupantInfo) {
                return ((TudeyOccupantInfo)info).pawnId;
            }
        }
        return 0;
    }
}
