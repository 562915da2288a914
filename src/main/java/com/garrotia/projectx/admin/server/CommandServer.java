/*
 * Runs a line-based admin command service on a loopback port, answering one connection at a time
 * on its own thread. Each connection sends one line, which is handed to the distributed object
 * thread through `postRunnable` while the connection thread blocks until a reply string is set.
 * The reply is written back and the socket is closed. The first space-separated word picks ECHO,
 * REBOOT or SHUTDOWN, and the rest is parsed as that command's arguments. As a lifecycle shutdown
 * component, it closes the server socket, which ends the accept loop, and then joins the thread.
 */
package com.garrotia.projectx.admin.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.util.Lifecycle;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.projectx.server.ProjectXRebootManager;
import com.garrotia.projectx.server.ServerConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

import static com.garrotia.projectx.admin.Log.log;

/**
 * A simple command server.
 */
@Singleton
public class CommandServer
    implements Lifecycle.ShutdownComponent
{
    /**
     * Creates and starts the command server.
     */
    @Inject public CommandServer (Lifecycle lifecycle)
    {
        // figure out which port on which to listen
        final int port = ServerConfig.getCommandPort();
        // The backlog of 0 makes `ServerSocket` use its default backlog, and binding to
        // "localhost" means connections are accepted only on the loopback interface.
        try {
            _ssocket = new ServerSocket(port, 0, InetAddress.getByName("localhost"));
        } catch (IOException ioe) {
            log.warning("Failed to create command server socket.", "port", port, ioe);
            // Returning here leaves `_ssocket` and `_sthread` null and never registers with the
            // lifecycle, so `shutdown` is not called for this instance.
            return;
        }
        log.info("Listening for commands on " + _ssocket.getLocalSocketAddress() + ".");

        // start up a thread on which to listen for and process commands
        _sthread = new Thread("CommandServer") {
            public void run () {
                // Once `shutdown` closes the socket, the blocked `accept` throws. The closed check
                // below suppresses that warning, and the loop ends.
                while (!_ssocket.isClosed()) {
                    Socket socket = null;
                    try {
                        // Connections are handled serially on this thread, so a slow client or a
                        // slow command delays every later accept.
                        handleConnection(socket = _ssocket.accept());
                    } catch (IOException e) {
                        if (!_ssocket.isClosed()) {
                            log.warning("Command server socket error.", e);
                        }
                    }
                }
            }

            protected void handleConnection (Socket socket)
                throws IOException
            {
                // The finally closes the client socket whether the exchange succeeds or throws.
                // Any `IOException` propagates to `run`, which logs it.
                try {
                    // read in the command line
                    BufferedReader in = new BufferedReader(
                        new InputStreamReader(socket.getInputStream()));
                    // Only the first line is read, and anything sent after it is ignored.
                    final String line = in.readLine();

                    // pass the command to the dobj thread and wait for it to be processed
                    final String[] result = new String[1];
                    _omgr.postRunnable(new Runnable() {
                        public void run () {
                            // Writing the result and notifying under the same lock the waiter
                            // holds guarantees the waiter sees `result[0]` once it wakes.
                            synchronized (result) {
                                try {
                                    result[0] = handleCommand(line);
                                } catch (Exception e) {
                                    log.warning("Exception thrown while handling command.",
                                        "line", line, e);
                                    // On failure, the exception's string becomes the reply, so
                                    // `result[0]` is still non-null and the waiting loop ends.
                                    result[0] = e.toString();
                                }
                                result.notify();
                            }
                        }
                    });
                    synchronized (result) {
                        // The null check runs before each wait, so a runnable that finishes before
                        // this thread starts waiting is not missed, and spurious wakeups just wait
                        // again.
                        while (result[0] == null) {
                            try {
                                result.wait();
                            } catch (InterruptedException ie) {
                                // An interrupt is only logged and waiting resumes, so this thread
                                // keeps waiting until a result arrives.
                                log.warning("Interrupted waiting for command result.",
                                    "line", line, ie);
                            }
                        }
                    }

                    // finally send the response
                    OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream());
                    // No line terminator is written, so the client sees the end of the reply when
                    // the socket closes.
                    out.write(result[0]);
                    out.flush();

                } finally {
                    socket.close();
                }
            }
        };
        _sthread.start();

        // register a shutdown participant to unbind our socket
        lifecycle.addComponent(this);
    }

    // from interface ShutdownComponent
    public void shutdown ()
    {
        try {
            // Closing first makes the accept loop exit, which lets `join` return.
            _ssocket.close();
            _sthread.join();
        } catch (Exception e) {
            log.warning("Error closing command server socket.", e);
        }
    }

    /**
     * Handles the specified command.
     */
    protected String handleCommand (String line)
    {
        // For example, "REBOOT 60 true back soon" gives cmd "REBOOT" and args "60 true back soon".
        // A line with no space is a command with empty args.
        String cmd = line, args = "";
        int idx = line.indexOf(' ');
        if (idx != -1) {
            cmd = line.substring(0, idx);
            args = line.substring(idx+1);
        }

        if (cmd.equals("ECHO")) {
            return handleEcho(args);
        } else if (cmd.equals("REBOOT")) {
            return handleReboot(args);
        } else if (cmd.equals("SHUTDOWN")) {
            return handleShutdown(args);

        } else {
            log.warning("Received unknown command.", "cmd", cmd, "args", args);
            return "ERROR Unknown command.";
        }
    }

    /**
     * Handles the "ECHO" command.
     */
    protected String handleEcho (String args)
    {
        log.info("Received echo command.", "args", args);
        return "OK " + args;
    }

    /**
     * Handles the "REBOOT" command.
     */
    protected String handleReboot (String args)
    {
        // Expected args are "<delay> <shutdown> [message]". Fewer than two tokens is rejected
        // before any parsing.
        StringTokenizer strtok = new StringTokenizer(args);
        if (strtok.countTokens() < 2) {
            return "ERROR Too few arguments.";
        }
        int delay;
        boolean shutdown;
        try {
            delay = Integer.parseInt(strtok.nextToken());
            // `parseBoolean` never throws: any token other than "true", ignoring case, yields
            // false, so only the delay can trigger the error below.
            shutdown = Boolean.parseBoolean(strtok.nextToken());
        } catch (NumberFormatException nfe) {
            return "ERROR Invalid number.";
        }
        // `nextToken("")` with an empty delimiter set returns the whole remainder, including its
        // leading space, hence the trim. For example, "60 true back soon" yields msg "back soon".
        String msg = strtok.hasMoreTokens() ? strtok.nextToken("").trim() : "";
        log.info("Received reboot command.", "delay", delay, "msg", msg, "shutdown", shutdown);
        _rebootmgr.scheduleReboot(null, delay, msg, shutdown);
        return "OK";
    }

    /**
     * Handles the "SHUTDOWN" command.
     */
    protected String handleShutdown (String args)
    {
        // Expected args are "<minDelay> <maxDelay> <earlyPlayers> [message]", all three integers,
        // parsed in that order.
        StringTokenizer strtok = new StringTokenizer(args);
        if (strtok.countTokens() < 3) {
            return "ERROR Too few arguments.";
        }
        int minDelay, maxDelay, earlyPlayers;
        try {
            minDelay = Integer.parseInt(strtok.nextToken());
            maxDelay = Integer.parseInt(strtok.nextToken());
            earlyPlayers = Integer.parseInt(strtok.nextToken());
        } catch (NumberFormatException nfe) {
            return "ERROR Invalid number.";
        }
        // Same remainder trick as in `handleReboot`: everything after the third number, trimmed,
        // or empty when absent.
        String msg = strtok.hasMoreTokens() ? strtok.nextToken("").trim() : "";
        log.info("Received shutdown command.",
            "minDelay", minDelay, "maxDelay", maxDelay, "earlyPlayers", earlyPlayers,
            "msg", msg);
        _adminmgr.scheduleShutdown(false, minDelay, maxDelay, earlyPlayers, msg);
        return "OK";
    }

    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected ProjectXAdminManager _adminmgr;
    @Inject protected ProjectXRebootManager _rebootmgr;

    /**
     * Remains null if binding the socket failed in the constructor.
     */
    protected ServerSocket _ssocket;
    protected Thread _sthread;
}
