package com.garrotia.projectx.partner.client;

import com.garrotia.projectx.data.ProjectXCredentials;

public final class PartnerLogon extends com.garrotia.presents.client.a_2
{
    /**
     * True whenever the property is set, even if it is empty.
     */
    public static boolean hasNewgroundsId ()
    {
        return System.getProperty("newgroundsId") != null;
    }

    public static ProjectXCredentials newgroundsCredentials ()
    {
        // The token may be null, because hasNewgroundsId checks only the id.
        return ProjectXCredentials.forNewgrounds(
            System.getProperty("newgroundsId"),
            System.getProperty("newgroundsAuthToken"));
    }
}
