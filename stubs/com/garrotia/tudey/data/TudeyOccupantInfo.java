// Stand-in for the engine's TudeyOccupantInfo, written from this project's callers: occupant
// info with the id of the occupant's pawn.
package com.garrotia.tudey.data;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.data.OccupantInfo;

public class TudeyOccupantInfo extends OccupantInfo
{
    /** The id of the occupant's pawn, or 0. */
    public int pawnId;

    public TudeyOccupantInfo (BodyObject body)
    {
        super(body);
    }

    public TudeyOccupantInfo ()
    {
    }
}
