package com.garrotia.projectx.server;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the game server as a child JVM, in a fresh working folder (so a fresh database) and on a
 * free command port, and talks to it on that port as an operator would. The shutdown comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProjectXServerTest
{
    /**
     * A class rule, so the folder outlives every test and is deleted after the class.
     */
    @ClassRule public static TemporaryFolder _dir = new TemporaryFolder();

    @BeforeClass public static void startServer ()
        throws Exception
    {
        Properties props = new Properties();
        try (InputStream in = ProjectXServerTest.class.getResourceAsStream("/server.properties")) {
            props.load(in);
        }
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getByName("localhost"))) {
            _port = free.getLocalPort();
        }
        // The offset moves the configured command port onto the free one.
        int offset = _port - Integer.parseInt(props.getProperty("command_port").trim());
        // Surefire passes the test class path in its own property. Outside it the JVM's class path
        // is used.
        String cp = System.getProperty("surefire.test.class.path",
                                       System.getProperty("java.class.path"));
        _log = new File(_dir.getRoot(), "server.log");
        // The child's output and errors both go to the log, shown if a run fails.
        _server = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
            "-Dport_offset=" + offset, "com.garrotia.projectx.server.ProjectXServer")
            .directory(_dir.getRoot()).redirectErrorStream(true).redirectOutput(_log).start();
    }

    @AfterClass public static void stopServer ()
        throws Exception
    {
        // Harmless if the commanded shutdown has already ended the process.
        _server.destroy();
        // the server's log goes with any run that did not end in the commanded shutdown
        if (!_server.waitFor(10, TimeUnit.SECONDS) || _server.exitValue() != 1) {
            System.out.println(log());
        }
    }

    /**
     * Names run in ascending order, so this runs before the shutdown test.
     */
    @Test public void commandErrorsAreAnswered ()
        throws Exception
    {
        assertEquals("ERROR Unknown command.", send("NOPE"));
        assertEquals("ERROR Too few arguments.", send("REBOOT 1"));
        assertEquals("ERROR Invalid number.", send("REBOOT soon true"));
        assertEquals("ERROR Too few arguments.", send("SHUTDOWN 0 0"));
        assertEquals("ERROR Invalid number.", send("SHUTDOWN 0 x 0"));
        // a connection closed before its line is answered with the failure, and the server goes on
        assertTrue(send(null).startsWith("java.lang.NullPointerException"));
        assertEquals("OK still", send("ECHO still"));
    }

    @Test public void serverStartsEchoesAndShutsDown ()
        throws Exception
    {
        assertEquals("OK hello", send("ECHO hello"));
        assertEquals("OK", send("SHUTDOWN 0 0 0 bye"));
        // the admin manager shuts down after its first check, a second's notice and 30 seconds
        if (!_server.waitFor(90, TimeUnit.SECONDS)) {
            fail("server still running:\n" + log());
        }
        assertEquals(1, _server.exitValue()); // ProjectXServer.SHUTDOWN_EXIT_STATUS
    }

    /** Sends one command line (none if null) and returns the answer, waiting for the start. */
    protected static String send (String line)
        throws Exception
    {
        // The child JVM starts in the background, so connection attempts retry for up to 90
        // seconds.
        long deadline = System.currentTimeMillis() + 90 * 1000L;
        while (true) {
            try (Socket socket = new Socket(InetAddress.getByName("localhost"), _port)) {
                socket.setSoTimeout(60 * 1000);
                if (line != null) {
                    Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                    out.write(line + "\n");
                    out.flush();
                }
                // Closing the output ends the command. The answer is read until the server closes
                // the connection.
                socket.shutdownOutput();
                StringBuilder answer = new StringBuilder();
                Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
                for (int c; (c = in.read()) != -1; ) {
                    answer.append((char)c);
                }
                return answer.toString();

            } catch (ConnectException ce) {
                // Give up, with the log, once the process has died or the deadline has passed.
                if (!_server.isAlive() || System.currentTimeMillis() > deadline) {
                    fail("no command port:\n" + log());
                }
                Thread.sleep(250);
            }
        }
    }

    protected static String log ()
        throws Exception
    {
        return new String(Files.readAllBytes(_log.toPath()), "UTF-8");
    }

    protected static int _port;
    protected static File _log;
    protected static Process _server;
}
