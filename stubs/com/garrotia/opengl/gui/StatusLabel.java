package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's StatusLabel, written from this project's callers: a label that
// shows a status message (its translation key and bundle are kept as given, nothing is drawn).
public class StatusLabel extends Label
    implements StatusDisplay
{
    public StatusLabel (AlContext ctx)
    {
        super(ctx);
    }

    public void setStatus (String message, boolean flash)
    {
        setStatus(null, message, flash);
    }

    public void setStatus (String bundle, String message, boolean flash)
    {
        _bundle = bundle;
        _flash = flash;
        setText(message);
    }

    private String _bundle;
    private boolean _flash;
}
