package com.garrotia.projectx.social.client;

import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;

/**
 * Defines the client services related to invites.
 */
public interface InviteService extends com.garrotia.presents.client.InvocationService<ClientObject>
{
    /**
     * Accept the invite with the specified inviteId.
     * @param inviteId - The id of the invite to be accepted.
     */
    public void acceptInvite (long inviteId, F listener);
}
