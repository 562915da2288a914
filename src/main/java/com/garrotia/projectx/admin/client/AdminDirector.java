/*
 * Tells the distributed-object director base which object to manage: the admin chat object, whose
 * id comes from the client's bootstrap data, under the local type "adminChat".
 */
package com.garrotia.projectx.admin.client;

import com.garrotia.projectx.admin.data.AdminObject;
import com.garrotia.projectx.client.DObjectDirector;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Manages the administration chat object.
 */
public class AdminDirector extends DObjectDirector<AdminObject>
{
    public AdminDirector (ProjectXContext ctx)
    {
        super(ctx);
    }

    @Override
    protected int getOid ()
    {
        // The cast throws if the bootstrap data is not a ProjectXBootstrapData.
        return ((ProjectXBootstrapData)_ctx.getClient().getBootstrapData()).adminOid;
    }

    @Override
    protected String getLocaltype ()
    {
        return "adminChat";
    }
}
