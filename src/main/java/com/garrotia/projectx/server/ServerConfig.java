/*
 * Reads server settings on every call, from the "server" and "garrotia" Config sources and from
 * JVM system properties. The port_offset system property is added to every configured server,
 * datagram and command port, and it also numbers the local panopticon path. Hosts resolve in a
 * chain: the server_host property, else the public_host property, else the deployment's configured
 * host. Most string settings return null when unset, while the Facebook values default to an empty
 * string.
 */
package com.garrotia.projectx.server;

import com.samskivert.util.Config;
import com.samskivert.util.StringUtil;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.util.DeploymentConfig;

import java.io.File;
import java.util.Properties;

/**
 * Static accessors over the "server" and "garrotia" config files and JVM system properties.
 */
public class ServerConfig
{
    public static String getServerNode ()
    {
        // Null when the JVM was started without a node property.
        return System.getProperty("node");
    }

    public static String getSharedSecret ()
    {
        return _config.getValue("shared_secret", (String)null);
    }

    public static String getServerHost ()
    {
        // If neither server_host nor public_host is set, the value falls through to
        // DeploymentConfig.getServerHost().
        return System.getProperty("server_host", getPublicHost());
    }

    public static String getPublicHost ()
    {
        return System.getProperty("public_host", DeploymentConfig.getServerHost());
    }

    public static int[] getServerPorts ()
    {
        return addPortOffset(DeploymentConfig.getServerPorts());
    }

    public static int[] getDatagramPorts ()
    {
        return addPortOffset(DeploymentConfig.getDatagramPorts());
    }

    public static int getCommandPort ()
    {
        // With command_port unset and port_offset 2, this returns 4002.
        return _config.getValue("command_port", 4000) + getPortOffset();
    }

    public static int getPortOffset ()
    {
        // Integer.getInteger returns the default 0 when the property is absent or not a parseable
        // integer.
        return Integer.getInteger("port_offset", 0);
    }

    public static File getServerRoot ()
    {
        return new File(_config.getValue("server_root", "/tmp"));
    }

    public static Properties getJDBCConfig ()
    {
        return _config.getSubProperties("db");
    }

    public static Properties getOOOAuthConfig ()
    {
        return _config.getSubProperties("oooauth");
    }

    public static Properties getBillingConfig ()
    {
        return _config.getSubProperties("billing");
    }

    public static Properties getSlinkConfig ()
    {
        return _config.getSubProperties("slink");
    }

    public static Class<? extends ProjectXAuthenticator> getAuthenticator ()
    {
        // A missing or blank server_auth yields null. A class that cannot be loaded is logged and
        // also yields null, so callers must handle null.
        String aclass = _config.getValue("server_auth", "");
        try {
            if (StringUtil.isBlank(aclass)) {
                return null;
            }
            @SuppressWarnings("unchecked") Class<? extends ProjectXAuthenticator> clazz =
                (Class<? extends ProjectXAuthenticator>)Class.forName(aclass);
            return clazz;

        } catch (Exception e) {
            Log.log.warning("Failed to instantiate authenticator.",
                "class", aclass, e);
            return null;
        }
    }

    public static String getPrivateKey ()
    {
        return _config.getValue("key.private", (String)null);
    }

    public static boolean getAutoRestart ()
    {
        return _config.getValue("auto_restart", false);
    }

    public static String getPanopticonLocal ()
    {
        // The offset is shifted by one. With the default path and offset 0 the result is
        // "log/panopticon_1", and with offset 2 it is "log/panopticon_3".
        return _config.getValue("panopticon_local", "log/panopticon") + "_" + (getPortOffset()+1);
    }

    public static String getPanopticonRemote ()
    {
        return _config.getValue("panopticon_remote", (String)null);
    }

    public static boolean getPanopticonLog ()
    {
        // Defaults to logging on for development deployments and off otherwise.
        return _config.getValue("panopticon_log", DeploymentConfig.isDevDeployment());
    }

    public static String getInviteSender ()
    {
        return _config.getValue("invite_sender", "noreply@mail.example");
    }

    public static Properties getMailProperties ()
    {
        Properties props = new Properties();
        // if we have username and password, assume the server requires authentication via TLS
        String username = _config.getValue("smtp.username", (String)null);
        String password = _config.getValue("smtp.password", (String)null);
        // STARTTLS and auth are enabled only when both credentials are set. Either one alone is
        // ignored.
        if (username != null && password != null) {
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.username", username);
            props.put("mail.smtp.password", password);
        }
        String host = _config.getValue("smtp.host", (String)null);
        props.put("mail.transport.protocol", "smtp");
        // Falls back to localhost when smtp.host is unset.
        props.put("mail.smtp.host", (host == null) ? "localhost" : host);
        return props;
    }

    public static String getFacebookKey ()
    {
        return _oooConfig.getValue("register.facebook_api_key", "");
    }

    public static String getFacebookSecret ()
    {
        return _oooConfig.getValue("register.facebook_secret", "");
    }

    public static String getSegaPassEndpoint ()
    {
        return _oooConfig.getValue("register.segapass_url", (String)null);
    }

    protected static int[] addPortOffset (int[] ports)
    {
        // Builds a new array, leaving the input unmodified. For example, {5000, 5001} with offset
        // 2 becomes {5002, 5003}, and an empty input gives an empty array.
        int[] nports = new int[ports.length];
        int offset = getPortOffset();
        for (int ii = 0; ii < ports.length; ii++) {
            nports[ii] = ports[ii] + offset;
        }
        return nports;
    }

    /**
     * Both Config objects are static and created when the class is loaded, and every accessor
     * shares them.
     */
    protected static Config _config = new Config("server");
    protected static Config _oooConfig = new Config("garrotia");
}
