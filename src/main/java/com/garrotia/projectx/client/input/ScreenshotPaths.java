package com.garrotia.projectx.client.input;

import java.io.File;

import com.garrotia.projectx.client.util.ShortcutUtil;

/**
 * Where the client saves screenshots and other images the player asks for: the desktop.
 */
public class ScreenshotPaths
{
    /**
     * Returns the directory for screenshots (see {@link ShortcutUtil#getDesktop}).
     */
    public static File getDirectory ()
    {
        // The directory is resolved on each call, not cached.
        return ShortcutUtil.getDesktop();
    }
}
