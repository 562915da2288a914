package com.garrotia.projectx.guild.data;

import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;

/**
 * Lists the guild halls that are open to visitors; the client subscribes to it through the
 * bootstrap data's openHallOid.
 */
public class OpenHallObject extends DObject
{
    /** The open halls. */
    public DSet<OpenHallEntry> openHalls = new DSet<OpenHallEntry>();
}
