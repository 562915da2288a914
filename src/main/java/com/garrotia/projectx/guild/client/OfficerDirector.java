package com.garrotia.projectx.guild.client;

import com.garrotia.projectx.client.DObjectDirector;
import com.garrotia.projectx.data.ChatType;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.guild.data.OfficerObject;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Manages the guild officers' chat object.
 */
public class OfficerDirector extends DObjectDirector<OfficerObject>
{
    public OfficerDirector (ProjectXContext ctx)
    {
        super(ctx);
    }

    @Override
    protected String getOidAttributeName ()
    {
        return PlayerObject.OFFICER_OID;
    }

    @Override
    protected int getOid ()
    {
        return _ctx.getPlayerObject().officerOid;
    }

    @Override
    protected String getLocaltype ()
    {
        return ChatType.OFFICER.toString();
    }
}
