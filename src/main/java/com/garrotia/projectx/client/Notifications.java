package com.garrotia.projectx.client;

import com.samskivert.util.Config;

/**
 * The switch for notification pop-ups over the scene, read from the deployment settings.
 */
public final class Notifications
{
    /**
     * Returns whether notifications pop up over the scene ("notifications", on by default).
     */
    public static boolean isEnabled ()
    {
        // A missing setting reads as true, so only an explicit false turns pop-ups off. The value
        // is read on every call.
        return _config.getValue("notifications", true);
    }

    private Notifications ()
    {
    }

    /** The deployment settings. */
    protected static Config _config = new Config("deployment");
}
