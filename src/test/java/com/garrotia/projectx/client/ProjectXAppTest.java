package com.garrotia.projectx.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

/**
 * Starts the game client in a child JVM on this machine's X display, with a username and password
 * as a user would. No GL display is made, so the start ends at the client's display-failure
 * window, whose OK button ends the process with status 0. LWJGL's natives come from the build's
 * org.lwjgl.librarypath (the pom sets it per architecture). Skipped where there is no X display.
 */
public class ProjectXAppTest
{
    @Rule public TemporaryFolder _dir = new TemporaryFolder();

    @Test public void clientStartsToItsDisplayFailureWindow ()
        throws Exception
    {
        // An assumption marks the test skipped rather than failed.
        assumeTrue("no X display", System.getenv("DISPLAY") != null);

        File log = _dir.newFile("client.log");
        // The client runs in its own JVM because it ends with a process exit. The surefire class
        // path is used when set; otherwise java.class.path.
        Process client = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
            "-Dappdir=" + _dir.newFolder("appdir"),
            "-Dorg.lwjgl.librarypath=" + new File(
                System.getProperty("org.lwjgl.librarypath", "target/natives")).getAbsolutePath(),
            ProjectXAppTest.class.getName(), "tester", "secret")
            .redirectErrorStream(true).redirectOutput(log).start();
        // The wait is capped at 120 seconds; destroy is harmless when the process has already
        // exited.
        boolean ended = client.waitFor(120, TimeUnit.SECONDS);
        client.destroy();
        String output = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(output, ended);
        assertEquals(output, 0, client.exitValue());
        // This is the line that pressButton prints for the OK button.
        assertTrue(output, output.contains("Pressing m.ok"));
    }

    /** Runs the client's own start, then presses the OK button of the window it leaves showing. */
    public static void main (String[] args)
        throws Exception
    {
        ProjectXApp.main(args);
        // Swing components are touched only on the event thread.
        EventQueue.invokeAndWait(new Runnable() {
            public void run () {
                for (Frame frame : Frame.getFrames()) {
                    if (frame.isVisible() && frame instanceof JFrame) {
                        pressButton(((JFrame)frame).getContentPane());
                    }
                }
            }
        });
        // Reached only if OK did not end the process; status 2 then fails the exit-value
        // assertion.
        Thread.sleep(30 * 1000L);
        System.exit(2); // the OK button did not end the process
    }

    protected static void pressButton (Container container)
    {
        for (Component comp : container.getComponents()) {
            if (comp instanceof AbstractButton) {
                // The printed line is what the test looks for in the output.
                System.out.println("Pressing " + ((AbstractButton)comp).getText());
                ((AbstractButton)comp).doClick();
            } else if (comp instanceof Container) {
                pressButton((Container)comp);
            }
        }
    }
}
