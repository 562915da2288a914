/*
 * Checks the robot player in two ways. First, it runs the program's main in a child JVM and reads
 * the combined output and the exit status. Second, it calls Action.parseLine and validateScript in
 * process to see which script lines they accept. The child JVM uses the test class path and a
 * temporary working folder, so a relative script path resolves there.
 */
package com.garrotia.projectx.tools;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.common.collect.Multiset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The robot player's arguments: an action by name, code or human name, or a script file of such
 * lines with counts; what is neither stops the program with its usage and exit status 1.
 */
public class PseudoPlayerTest
{
    @Rule public TemporaryFolder _dir = new TemporaryFolder();

    @Test public void badActionOrScriptExitsWithUsage ()
        throws Exception
    {
        // "NOPE" is neither an action nor an existing file, so both the usage and the reason are
        // printed.
        String out = run("secret", "1", "NOPE");
        assertTrue(out, out.contains("Args: <password> <number of clients> <action>"));
        assertTrue(out, out.contains("Exiting: Invalid action (or script): \"NOPE\"."));

        // a script file is read and checked before any client starts
        File script = _dir.newFile("script.txt");
        // A file holding only comment lines, including a bare "#", counts as an empty script; the
        // trailing "3" sits where a fourth argument would go.
        Files.write(script.toPath(), "# comments alone\n#\n".getBytes("UTF-8"));
        out = run("secret", "2", script.getPath(), "3");
        assertTrue(out, out.contains("Exiting: Empty script!"));
    }

    @Test public void scriptLinesNameActionsAndCounts ()
        throws Exception
    {
        // A code such as "3-1" with no count given yields a count of 1.
        assertLine(PseudoPlayer.Action.READY_ROOM_ACCESS, 1, "3-1");
        // Surrounding spaces, lower case and a missing underscore still resolve to the action.
        assertLine(PseudoPlayer.Action.HAVEN_WANDER, 2, "  havenwander 2 ");
        assertLine(PseudoPlayer.Action.AUCTION_BID, 7, "AUCTION_BID 7");
        // A comment line returns null rather than throwing, so a script reader can skip it.
        assertEquals(null, PseudoPlayer.Action.parseLine("# GATE_PLAY"));
        // A zero count, a count that is not a number, an empty line and an unknown code are all
        // rejected.
        for (String bad : new String[] { "GATE_PLAY 0", "GATE_PLAY x", "", "4-4" }) {
            try {
                PseudoPlayer.Action.parseLine(bad);
                fail("accepted \"" + bad + "\"");
            } catch (IllegalArgumentException iae) {
            }
        }
        // The script mixes a comment, a bare name and a code with a count; the test fails if any
        // of them throws.
        PseudoPlayer.Action.validateScript("# warm up\nHAVEN_ACCESS\n4-3 5\n");
    }

    protected static void assertLine (PseudoPlayer.Action action, int count, String line)
    {
        Multiset.Entry<PseudoPlayer.Action> entry = PseudoPlayer.Action.parseLine(line);
        assertEquals(action, entry.getElement());
        assertEquals(count, entry.getCount());
    }

    /** Runs the robot player in a child JVM; returns its output once it exits with status 1. */
    protected String run (String... args)
        throws Exception
    {
        // Surefire's test class path is preferred, and java.class.path is the fallback when that
        // property is not set.
        String cp = System.getProperty("surefire.test.class.path",
                                       System.getProperty("java.class.path"));
        // Four fixed slots (java, "-cp", class path, main class) come before the program's
        // arguments.
        String[] cmd = new String[args.length + 4];
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-cp";
        cmd[2] = cp;
        cmd[3] = PseudoPlayer.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        File log = new File(_dir.getRoot(), "out.log");
        // Error output is merged into the log so the usage is captured whichever stream it goes
        // to.
        Process proc = new ProcessBuilder(cmd).directory(_dir.getRoot())
            .redirectErrorStream(true).redirectOutput(log).start();
        // A child that hangs is destroyed so it cannot outlive the test.
        if (!proc.waitFor(60, TimeUnit.SECONDS)) {
            proc.destroy();
            fail("still running");
        }
        String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // The output is the assertion message, so a wrong status shows what the program printed.
        assertEquals(out, 1, proc.exitValue());
        return out;
    }
}
