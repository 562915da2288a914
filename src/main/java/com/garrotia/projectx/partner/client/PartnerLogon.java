package com.garrotia.projectx.partner.client;

import com.garrotia.projectx.data.ProjectXCredentials;

public final class PartnerLogon extends com.garrotia.presents.client.BasicDirector
{
    /**
     * True whenever the property is set, even if it is empty.
     */
    public static boolean isAvailable ()
    {
        return System.getProperty("newgroundsId") != null;
    }

    public static ProjectXCredentials createCredentials ()
    {
        // The token may be null, because isAvailable checks only the id. It goes as the session
        // id, which the server checks like any other.
        return new ProjectXCredentials(
            System.getProperty("newgroundsAuthToken"),
            System.getProperty("newgroundsId"));
    }
}
