package com.garrotia.projectx.util;

import com.samskivert.util.Config;
import com.samskivert.util.StringUtil;
import com.garrotia.presents.client.Client;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.billing.data.EnergyPackage;

import java.net.URL;

/**
 * Contains information on this deployment of the client and server.
 */
public class DeploymentConfig
{
    /**
     * Get the identifier used by bundled clients.
     */
    public static String getClientIdent ()
    {
        return _config.getValue("client_ident", "projectx");
    }

    /**
     * Get the title used by bundled clients.
     */
    public static String getClientTitle ()
    {
        return _config.getValue("client_title", "projectx");
    }

    /**
     * Get the version code of this deployment. A development deployment will have a version code
     * of zero.
     */
    public static long getVersion ()
    {
        // A missing "version" entry also yields 0, which makes the deployment count as
        // development.
        return _build.getValue("version", (long)0);
    }

    /**
     * Returns true if this is a development deployment, meaning version code is zero.
     */
    public static boolean isDevDeployment ()
    {
        return (getVersion() == 0);
    }

    /**
     * Get the public key used to verify the code signing certificates on resources used by clients.
     */
    public static String getPublicKey ()
    {
        // Returns null when the key is absent, and no fallback key exists.
        return _config.getValue("key.public", (String)null);
    }

    /**
     * Get the hostname of the primary server.
     */
    public static String getServerHost ()
    {
        return _config.getValue("server_host", "localhost");
    }

    /**
     * Get the port to connect to on the primary server.
     */
    public static int[] getServerPorts ()
    {
        return _config.getValue("server_ports", Client.DEFAULT_SERVER_PORTS);
    }

    /**
     * Get the datagram ports on the primary server.
     */
    public static int[] getDatagramPorts ()
    {
        return _config.getValue("datagram_ports", Client.DEFAULT_DATAGRAM_PORTS);
    }

    /**
     * Get the url we use to submit bug reports.
     */
    public static URL getBugSubmitURL ()
    {
        return getURL("bug_submit_url", null, null);
    }

    /**
     * Get the billing server url we use to access a remote billing server.
     */
    public static URL getBillingBuyURL ()
    {
        return getURL("billing_buy_url", (String)null, null);
    }

    /**
     * Get the url from which we serve the terms of service.
     */
    public static URL getTosURL ()
    {
        return getURL("terms_of_service_url", null, null);
    }

    /**
     * Get the url used when a player uses a password restoration code.
     */
    public static URL getReclaimURL ()
    {
        return getURL("reclaim_url", null, null);
    }

    /**
     * Get the url for post-session wrapup.
     */
    public static URL getPostSessionURL (int session)
    {
        // The session number is part of the key, e.g. session 3 reads "post_session_url.3".
        return getURL("post_session_url." + session, null, null);
    }

    /**
     * Get the URL we use for registration.
     */
    public static URL getRegisterURL ()
    {
        return getURL("register_url", null, null);
    }

    /**
     * Get the URL of the forums.
     */
    public static URL getForumURL ()
    {
        return getURL("forum_url", null, null);
    }

    /**
     * Returns the URL we use to load a wiki index page.
     */
    public static URL getWikiURL ()
    {
        return getURL("wiki_url", null, null);
    }

    /**
     * Returns the URL we use to load the support page.
     */
    public static URL getSupportURL ()
    {
        return getURL("support_url", null, null);
    }

    /**
     * Get the login bridge URL for the supplied application directory.
     */
    public static URL getLoginBridgeURL (String appDir)
    {
        // The directory is encoded so characters like & or spaces don't break the query string.
        URL url = getURL("loginbridge_url", null, "appDir=" + StringUtil.encode(appDir));
        return url;
    }

    /**
     * Returns true if we have a server that's up and running and can serve content.
     */
    public static boolean hasContentURL ()
    {
        // Reads the same "content_url" key; it is true if that entry is set and not blank.
        return !StringUtil.isBlank(_config.getValue("content_url", (String)null));
    }

    /**
     * Get the URL we use to retrieve anything from our central content server.
     */
    public static URL getContentURL (String path)
    {
        return getURL("content_url", path, null);
    }

    /**
     * Returns an array of the locales supported by this version of the game.
     */
    public static String[] getSupportedLocales ()
    {
        return _config.getValue("supported_locales", new String[] { "en" });
    }

    /**
     * Returns the default "fallback" locale.
     */
    public static String getDefaultLocale ()
    {
        return _config.getValue("default_locale", "en");
    }

    /**
     * Returns information on all of our coin packages.
     */
    public static EnergyPackage[] getEnergyPackages ()
    {
        return _energyPackages;
    }

    /**
     * Returns null when the key is missing or the result isn't a valid URL, so callers must check
     * for null.
     */
    protected static URL getURL (String key, String path, String args)
    {
        String url = _config.getValue(key, (String)null);
        if (url == null) {
            return null;
        }

        try {
            if (path != null) {
                // The path is added as is, so the configured base must end with any separator it
                // needs.
                url += path;
            }
            if (args != null) {
                // Keeps any query already in the configured URL, e.g. "a?x=1" plus "y=2" gives
                // "a?x=1&y=2".
                String sep = url.contains("?") ? "&" : "?";
                url += (sep + args);
            }
            return new URL(url);

        } catch (Exception e) {
            // A bad entry is only logged, and the caller sees the same null as for a missing
            // entry.
            Log.log.warning("Failed to parse " + key + ": " + url, e);
            return null;
        }
    }

    protected static Config _config = new Config("deployment");
    protected static Config _build = new Config("build");

    /** Information on our coin packages. */
    protected static EnergyPackage[] _energyPackages;

    static {
        // With no "coin_packages" entry the array is empty rather than null.
        int[] ids = _config.getValue("coin_packages", new int[0]);
        _energyPackages = new EnergyPackage[ids.length];
        for (int ii = 0; ii < ids.length; ii++) {
            int id = ids[ii];
            String prefix = "coin_package." + id;
            // Missing per-package entries fall back to 0 coins and an amount of "???".
            _energyPackages[ii] = new EnergyPackage(id,
                _config.getValue(prefix + ".coins", 0),
                _config.getValue(prefix + ".amount", "???"));
        }
    }
}
