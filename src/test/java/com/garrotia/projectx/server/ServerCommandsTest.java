package com.garrotia.projectx.server;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The operator's shutdown and reboot commands carried out: each test starts a server as
 * ProjectXServerTest starts one and commands it on its command port. A scheduled shutdown
 * (ProjectXAdminManager.scheduleShutdown) comes early once the minimum delay has passed and no
 * more players than the early count are on; a reboot (ProjectXRebootManager's node action) ends
 * the server with the status its shutdown flag names.
 */
public class ServerCommandsTest
{
    /**
     * The ECHO round trip shows the command port answers before any test sends it a command.
     */
    @Before public void startServer ()
        throws Exception
    {
        ProjectXServerTest._dir.create();
        ProjectXServerTest.startServer();
        assertEquals("OK up", ProjectXServerTest.send("ECHO up"));
    }

    /**
     * The server is ended even when a test left it running, and gets up to 10 s to exit before its
     * folder is deleted.
     */
    @After public void stopServer ()
        throws Exception
    {
        ProjectXServerTest._server.destroy();
        ProjectXServerTest._server.waitFor(10, TimeUnit.SECONDS);
        ProjectXServerTest._dir.delete();
    }

    @Test public void shutdownComesEarlyAfterMinimumDelay ()
        throws Exception
    {
        Process server = ProjectXServerTest._server;
        assertEquals("OK", ProjectXServerTest.send("SHUTDOWN 1 10 0 code update"));
        // the checks run each minute from the first second: the first is before the minimum, the
        // second (61 s) starts the shutdown, which takes another 31 s
        assertFalse("shut down before the minimum delay", server.waitFor(50, TimeUnit.SECONDS));
        // At 50 s the command port still answers, so the server is still up and has not merely
        // been slow to exit.
        assertEquals("OK still", ProjectXServerTest.send("ECHO still"));
        assertTrue("no early shutdown:\n" + ProjectXServerTest.log(),
                   server.waitFor(100, TimeUnit.SECONDS));
        // A scheduled shutdown exits with 1, where the reboot below exits with 0.
        assertEquals(1, server.exitValue());
    }

    @Test public void rebootEndsWithRebootStatus ()
        throws Exception
    {
        Process server = ProjectXServerTest._server;
        assertEquals("OK", ProjectXServerTest.send("REBOOT 0 false back soon"));
        assertTrue("no reboot:\n" + ProjectXServerTest.log(), server.waitFor(60, TimeUnit.SECONDS));
        // The log is the failure message, so a wrong status shows why.
        assertEquals(ProjectXServerTest.log(), 0, server.exitValue());
    }
}
