package com.garrotia.projectx.data;

import com.garrotia.projectx.util.BroadcastChannels;

/**
 * Defines which servers recognize certain functionality.
 */
public enum EnabledServers
{
    NONE,
    DEV,
    PREVIEW,
    PRODUCTION;

    /**
     * Checks whether this value is enabled on the current server.
     */
    public final boolean isEnabled ()
    {
        switch (this) {
            case NONE:
            // NONE and any value not listed here are disabled everywhere.
            default:
                return false;

            case DEV:
                return BroadcastChannels.isDevServer();

            case PREVIEW:
                // Preview features are also on for dev servers, so each level includes the ones
                // below it.
                return BroadcastChannels.isDevServer() || BroadcastChannels.isPreviewServer();

            case PRODUCTION:
                // Production features are enabled on every server.
                return true;
        }
    }
}
