package com.garrotia.projectx.guild.client;

import com.garrotia.projectx.client.AdminClient;
import com.garrotia.projectx.data.ChatType;
import com.garrotia.projectx.guild.data.OfficerObject;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Handles chat delegation for officer chat.
 */
public final class OfficerChatDelegate extends AdminClient<OfficerObject>
{
    /**
     * Officer channel constructor.
     */
    public OfficerChatDelegate (ProjectXContext ctx)
    {
        super(ctx);
    }

    @Override
    protected String getAttributeName ()
    {
        // Must name the same guild object attribute that getSubscribeOid reads.
        return "officerOid";
    }

    @Override
    protected int getSubscribeOid () {
        // Officer chat subscribes to the object whose oid is held in the guild object's
        // officerOid.
        return _ctx.getGuildObject().officerOid;
    }

    @Override
    protected String getLocalName ()
    {
        // The local channel name comes from the OFFICER chat type.
        return ChatType.OFFICER.toString();
    }

}
