package com.garrotia.projectx.util;

/**
 * Switches of this deployment, read from its deployment settings.
 */
public final class FeatureFlags
{
    /**
     * Returns whether players meet on shared servers ("multiplayer", on by default).
     */
    public static boolean isMultiplayer ()
    {
        // Unlike the other switches, this one is on unless set to false.
        return DeploymentConfig._config.getValue("multiplayer", true);
    }

    /**
     * Returns whether the deployment runs in restricted mode ("restricted_mode", off by default).
     */
    public static boolean isRestrictedMode ()
    {
        return DeploymentConfig._config.getValue("restricted_mode", false);
    }

    /**
     * Only static methods; never instantiated.
     */
    private FeatureFlags ()
    {
    }
}
