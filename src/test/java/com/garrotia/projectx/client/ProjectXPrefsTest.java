package com.garrotia.projectx.client;

import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import org.lwjgl.opengl.DisplayMode;

import static org.junit.Assert.*;

/**
 * The client's stored preferences that its start reads: the display mode and render quality.
 * The user's own values of these preferences are put back after each test.
 */
public class ProjectXPrefsTest
{
    /** The mode closest to the stored one (by default 1024x768) is the smallest at or above it,
     * else the largest below; in a window, the stored size itself. */
    @Test
    public void displayModeChoice ()
    {
        DisplayMode[] available = { new DisplayMode(800, 600), new DisplayMode(1280, 1024),
            new DisplayMode(1152, 864) };
        ProjectXPrefs.setFullscreen(true);
        // The stored mode defaults to 1024x768. The smallest available mode at or above it is
        // 1152x864, not 1280x1024.
        assertSize(1152, 864, ProjectXPrefs.getDisplayMode(available));
        ProjectXPrefs.setFullscreen(false);
        // In a window the stored size is returned even though no available mode matches it.
        assertSize(1024, 768, ProjectXPrefs.getDisplayMode(available));

        ProjectXPrefs.setFullscreen(true);
        ProjectXPrefs.setDisplayMode(new DisplayMode(1920, 1200));
        // 1920x1200 is above every available mode, so the largest one below it, 1280x1024, is
        // chosen.
        assertSize(1280, 1024, ProjectXPrefs.getDisplayMode(available));
        ProjectXPrefs.setDisplayMode(new DisplayMode(800, 600));
        // Reordering the array shows that an exact match wins whatever the order.
        assertSize(800, 600, ProjectXPrefs.getDisplayMode(
            new DisplayMode[] { available[1], available[0], available[2] }));
    }

    /** The stored render quality picks the render scheme (none for high); an unknown stored
     * name gives high. */
    @Test
    public void renderQuality ()
    {
        assertEquals(ProjectXPrefs.RenderQuality.HIGH, ProjectXPrefs.getRenderQuality());
        ProjectXPrefs.setRenderQuality(ProjectXPrefs.RenderQuality.LOW);
        assertEquals("Low Detail", ProjectXPrefs.getRenderQuality().getScheme());
        // Writing the raw value bypasses the setter to store a name that is not a RenderQuality.
        ProjectXPrefs._prefs.setValue("render_quality", "ULTRA");
        assertEquals(ProjectXPrefs.RenderQuality.HIGH, ProjectXPrefs.getRenderQuality());
        assertNull(ProjectXPrefs.getRenderQuality().getScheme());
    }

    @Before
    public void saveUserValues ()
    {
        for (int ii = 0; ii < KEYS.length; ii++) {
            // Removing the keys makes each test start from the defaults; the After method restores
            // the user's values.
            _saved[ii] = NODE.get(KEYS[ii], null);
            NODE.remove(KEYS[ii]);
        }
    }

    @After
    public void restoreUserValues ()
    {
        for (int ii = 0; ii < KEYS.length; ii++) {
            if (_saved[ii] == null) {
                NODE.remove(KEYS[ii]);
            } else {
                NODE.put(KEYS[ii], _saved[ii]);
            }
        }
    }

    protected static void assertSize (int width, int height, DisplayMode mode)
    {
        assertEquals(width + "x" + height, mode.getWidth() + "x" + mode.getHeight());
    }

    protected String[] _saved = new String[KEYS.length];

    protected static final String[] KEYS = { "display_mode", "fullscreen", "render_quality" };
    /**
     * The real user preference node, which is why the values are saved and put back around each
     * test.
     */
    protected static final Preferences NODE = Preferences.userRoot().node("projectx");
}
