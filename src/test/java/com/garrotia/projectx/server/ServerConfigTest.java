package com.garrotia.projectx.server;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The server's settings as its start reads them (server.properties, deployment.properties):
 * every port and the panopticon log moved by the port_offset system property, so that servers
 * on one host don't collide; mail through the local host without authentication by default.
 */
public class ServerConfigTest
{
    /**
     * port_offset is a JVM-wide system property, so clearing it keeps later tests on the default
     * ports.
     */
    @After public void clearOffset ()
    {
        System.clearProperty("port_offset");
    }

    @Test public void settingsWithPortOffset ()
    {
        // This is read before the offset is set, so it gives the default command port.
        assertEquals(4000, ServerConfig.getCommandPort());
        System.setProperty("port_offset", "7");
        assertEquals(4007, ServerConfig.getCommandPort());
        // The server and datagram ports move by the same 7 as the command port.
        assertArrayEquals(new int[] { 47631 }, ServerConfig.getServerPorts());
        assertArrayEquals(new int[] { 47632 }, ServerConfig.getDatagramPorts());
        // The panopticon log name moves with the offset too.
        assertEquals("log/panopticon_8", ServerConfig.getPanopticonLocal());

        // no smtp settings: the local host, without authentication
        Properties mail = ServerConfig.getMailProperties();
        assertEquals("localhost", mail.getProperty("mail.smtp.host"));
        assertFalse(mail.containsKey("mail.smtp.auth"));
    }
}
