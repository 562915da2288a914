package com.garrotia.opengl.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's TransferHandler, written from this project's callers: what a
// component accepts when something is dropped on it. Nothing here drags; the callers' handlers
// decide.
public class TransferHandler
{
    public TransferHandler ()
    {
    }

    public TransferHandler (AlContext ctx)
    {
    }

    public boolean canImport (Component comp, DataFlavor[] flavors)
    {
        return false;
    }

    public boolean importData (Component comp, Transferable data)
    {
        return false;
    }
}
