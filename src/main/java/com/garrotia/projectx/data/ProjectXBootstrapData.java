package com.garrotia.projectx.data;

import com.garrotia.presents.net.BootstrapData;

/**
 * What a client learns from the server on logon: where the server is, and the oids of the shared
 * objects it may subscribe to (zero for those it may not).
 */
public class ProjectXBootstrapData extends BootstrapData
{
    /** The server's public host name. */
    public String hostname;

    /** The server's ports. */
    public int[] ports;

    /** The server's datagram ports. */
    public int[] datagramPorts;

    /** The oid of the runtime config object. */
    public int dconfigOid;

    /** The oid of the server object. */
    public int serverOid;

    /** The oid of the exchange object. */
    public int exchangeOid;

    /** The oid of the pvp object. */
    public int pvpOid;

    /** The oid of the admin object (administrators only). */
    public int adminOid;

    /** The oid of the status object (support agents only). */
    public int statusOid;

    /** The oid of the place browser object (support agents only). */
    public int placeBrowserOid;

    /** The oid of the client timings object. */
    public int clientTimingsOid;

    /** The oid of the mission object. */
    public int missionOid;

    /** The oid of the open hall object. */
    public int openHallOid;
}
