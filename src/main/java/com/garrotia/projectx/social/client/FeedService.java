package com.garrotia.projectx.social.client;

import com.garrotia.presents.client.F;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;

/**
 * Requests made from the player's feed.
 */
public interface FeedService extends InvocationService<ClientObject>
{
    /**
     * Accepts the invitation of the given feed item.
     */
    public void acceptInvite (long itemId, F listener);
}
