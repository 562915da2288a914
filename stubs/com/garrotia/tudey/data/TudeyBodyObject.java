// Stand-in for the engine's TudeyBodyObject, written from this project's callers: a body
// object with the id of its pawn in the current scene.
package com.garrotia.tudey.data;

import com.garrotia.crowd.data.BodyObject;

public class TudeyBodyObject extends BodyObject
{
    /** The field name of the pawn id. */
    public static final String PAWN_ID = "pawnId";

    /** The id of the body's pawn in its scene, or 0. */
    public int pawnId;

    public void setPawnId (int value)
    {
        int ovalue = pawnId;
        requestAttributeChange(PAWN_ID, Integer.valueOf(value), Integer.valueOf(ovalue));
        pawnId = value;
    }
}
