package com.garrotia.projectx.tools;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.garrotia.projectx.dungeon.tools.PrefabSummaryTool;
import com.garrotia.projectx.dungeon.tools.SpawnTableTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

/**
 * Starts each Swing tool through its main, as its users do, in a child JVM whose working folder
 * holds a resource folder rsrc/ with no game data (an empty encounters folder for the encounter
 * generator to process), and checks that each window shows. Skipped where there is no X display.
 */
public class ToolWindowsTest
{
    @Rule public TemporaryFolder _dir = new TemporaryFolder();

    @Test public void toolsOpenTheirWindows ()
        throws Exception
    {
        // The tools need a display; without one the test is skipped, not failed.
        assumeTrue("no X display", System.getenv("DISPLAY") != null);
        // The encounter generator reads rsrc/encounters relative to the child's working folder.
        assertTrue(new File(_dir.getRoot(), "rsrc/encounters").mkdirs());
        File log = _dir.newFile("tools.log");
        Process tools = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
            ToolWindowsTest.class.getName())
            .directory(_dir.getRoot()).redirectErrorStream(true).redirectOutput(log).start();
        boolean ended = tools.waitFor(120, TimeUnit.SECONDS);
        // The child is destroyed in any case; one that didn't end fails at the next assertion,
        // with its output, before its exit value is read.
        tools.destroy();
        String output = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(output, ended);
        assertEquals(output, 0, tools.exitValue());
    }

    /** Starts the tools one after another, each after the last one's window showed. */
    public static void main (String[] args)
        throws Exception
    {
        String[] none = new String[0];
        // Frames are recorded before each tool starts, so only a window that is new counts as that
        // tool's.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        SpawnTableTool.main(none);
        before = awaitNewWindow("spawn table tool", before);
        PrefabSummaryTool.main(none);
        before = awaitNewWindow("prefab summary tool", before);
        EncounterGenerator.main(none);
        before = awaitNewWindow("encounter generator", before);
        ProjectXConfigEditor.main(none);
        awaitNewWindow("config editor", before);
        // Exit is explicit because open Swing windows keep the JVM running.
        System.exit(0);
    }

    /** Waits for a window that was not there before to show, and returns the frames now. */
    protected static List<Frame> awaitNewWindow (String tool, List<Frame> before)
        throws Exception
    {
        // This polls every 100 ms for up to 30 s.
        for (long deadline = System.currentTimeMillis() + 30 * 1000L;
                System.currentTimeMillis() < deadline; Thread.sleep(100)) {
            for (Frame frame : Frame.getFrames()) {
                if (!before.contains(frame) && frame.isShowing()) {
                    // The frames now present become the baseline for the next tool.
                    return Arrays.asList(Frame.getFrames());
                }
            }
        }
        System.out.println("The " + tool + " showed no window.");
        // Status 1 with the message in the log fails the test; the return is never reached.
        System.exit(1);
        return null;
    }
}
