/*
 * Supplies the AdminClient base with an object id taken from the client's bootstrap data and with
 * the admin chat type's string as its local name.
 */
package com.garrotia.projectx.admin.client;

import com.garrotia.projectx.admin.data.AdminObject;
import com.garrotia.projectx.client.AdminClient;
import com.garrotia.projectx.data.ChatType;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.util.ProjectXContext;

public final class AdminChatTool extends AdminClient<AdminObject>
{
    public AdminChatTool (ProjectXContext ctx)
    {
        super(ctx);
    }

    @Override
    protected final int getSubscribeOid ()
    {
        // The cast requires the bootstrap data to be ProjectXBootstrapData; any other type throws
        // ClassCastException here.
        return ((ProjectXBootstrapData)_ctx.getClient().getBootstrapData()).adminOid;
    }

    @Override
    protected final String getLocalName ()
    {
        return ChatType.ADMIN.toString();
    }
}
