package com.garrotia.opengl.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

// Stand-in for the GUI toolkit's LocalTransferHandler, written from this project's callers: drag
// and drop of objects of one class inside the application. A drag from a component carries
// getObject's object; a drop of such an object is handed to importObject.
public class LocalTransferHandler<T> extends TransferHandler
{
    public LocalTransferHandler (Class<T> clazz)
    {
        _clazz = clazz;
        _flavor = new DataFlavor(clazz, clazz.getName());
    }

    public int getSourceActions (Component comp)
    {
        return MOVE;
    }

    @Override
    public boolean canImport (Component comp, DataFlavor[] flavors)
    {
        for (DataFlavor flavor : flavors) {
            if (flavor.equals(_flavor)) {
                return canImport(comp);
            }
        }
        return false;
    }

    @Override
    public boolean importData (Component comp, Transferable data)
    {
        try {
            return importObject(comp, _clazz.cast(data.getTransferData(_flavor)));
        } catch (UnsupportedFlavorException | IOException e) {
            return false;
        }
    }

    protected boolean canImport (Component comp)
    {
        return true;
    }

    protected boolean importObject (Component comp, T obj)
    {
        return false;
    }

    protected T getObject (Component comp)
    {
        return null;
    }

    protected void exportDone (Component comp, T obj, int action)
    {
    }

    protected com.garrotia.opengl.gui.c.b_2 getVisualRepresentation (T obj)
    {
        return null;
    }

    private static final int MOVE = 2;

    private Class<T> _clazz;
    private DataFlavor _flavor;
}
