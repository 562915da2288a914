package com.garrotia.projectx.guild.client;

import com.garrotia.projectx.client.DObjectDirector;
import com.garrotia.projectx.data.ChatType;
import com.garrotia.projectx.guild.data.OfficerObject;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Handles chat delegation for officer chat.
 */
public final class OfficerDirector extends DObjectDirector<OfficerObject>
{
    /**
     * Officer channel constructor.
     */
    public OfficerDirector (ProjectXContext ctx)
    {
        super(ctx);
    }

    @Override
    protected String getOidAttributeName ()
    {
        // Must name the same player object attribute that getOid reads.
        return "officerOid";
    }

    /**
     * This is read on every call, so it follows the current value of the player object's field,
     * not the value at construction.
     */
    @Override
    protected int getOid () {
        // Officer chat subscribes to the object whose oid is held in the player object's
        // officerOid.
        return _ctx.getPlayerObject().officerOid;
    }

    @Override
    protected String getLocaltype ()
    {
        // The local channel name comes from the OFFICER chat type.
        return ChatType.OFFICER.toString();
    }

}
