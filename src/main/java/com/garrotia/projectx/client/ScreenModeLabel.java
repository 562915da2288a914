/*
 * Builds the label for one screen mode by combining resolution, refresh rate and fullscreen or
 * windowed text through the m.disp_fmt template.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.o;

import org.lwjgl.opengl.DisplayMode;

/**
 * Generates the labels for the screen modes.
 */
final class ScreenModeLabel extends o.c_2
{
    ScreenModeLabel (OptionsDialog dialog, DisplayMode curDisplayMode)
    {
        _dialog = dialog;
        _curDisplayMode = curDisplayMode;
    }

    @Override // documentation inherited
    public final String getText (Object value)
    {
        ProjectXPrefs.ScreenMode mode = (ProjectXPrefs.ScreenMode)value;
        int freq = mode.mode.getFrequency();
        // A fullscreen mode with frequency 0 borrows the current display mode's rate; a windowed
        // one with 0 gets no rate text at all.
        if (freq == 0 && mode.isFullscreen()) {
            freq = _curDisplayMode.getFrequency();
        }
        String hz = (freq == 0) ? "" : _dialog._msgs.e("m.hz", freq);
        String fullscr = mode.isFullscreen() ? "x.fullscreen" : "x.windowed";
        // A missing x.fullscreen or x.windowed key yields an empty string rather than the raw key.
        if (_dialog._msgs.exists(fullscr)) {
            fullscr = _dialog._msgs.get(fullscr);
        } else {
            fullscr = "";
        }
        String res = _dialog._msgs.g(
            "m.resolution", String.valueOf(mode.mode.getWidth()),
            String.valueOf(mode.mode.getHeight()));
        return _dialog._msgs.g("m.disp_fmt", res, hz, fullscr);
    }

    private OptionsDialog _dialog;
    private DisplayMode _curDisplayMode;
}
