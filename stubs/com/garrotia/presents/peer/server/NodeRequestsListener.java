// Stand-in: hears the results of a request made of every applicable node.
package com.garrotia.presents.peer.server;

import java.util.Map;

public interface NodeRequestsListener<T>
{
    /** The results, by node name. */
    public interface NodeRequestsResult<T>
    {
        Map<String, T> getNodeResults ();

        Map<String, String> getNodeErrors ();
    }

    void requestsProcessed (NodeRequestsResult<T> result);

    void requestFailed (String cause);
}
