package com.garrotia.opengl.gui;

// Stand-in for the GUI toolkit's LocalTransferHandler under its short name, written from this
// project's callers, which override its hooks with the component types q and WidgetBase; the
// hooks that take a Component hand on to the q ones, and those to the WidgetBase ones.
public class D<T> extends LocalTransferHandler<T>
{
    public D (Class<T> clazz)
    {
        super(clazz);
    }

    public int getSourceActions (q comp)
    {
        return super.getSourceActions(comp);
    }

    protected boolean canImport (q comp)
    {
        return canImport((WidgetBase)comp);
    }

    protected boolean canImport (WidgetBase comp)
    {
        return super.canImport(comp);
    }

    protected boolean importObject (q comp, Object obj)
    {
        return importObject((WidgetBase)comp, obj);
    }

    protected boolean importObject (WidgetBase comp, Object obj)
    {
        return false;
    }

    protected Object getObject (q comp)
    {
        return null;
    }

    protected void exportDone (q comp, Object obj, int action)
    {
    }

    @Override
    public int getSourceActions (Component comp)
    {
        return (comp instanceof q) ? getSourceActions((q)comp) : super.getSourceActions(comp);
    }

    @Override
    protected boolean canImport (Component comp)
    {
        return (comp instanceof q) && canImport((q)comp);
    }

    @Override
    protected boolean importObject (Component comp, T obj)
    {
        return (comp instanceof q) && importObject((q)comp, (Object)obj);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T getObject (Component comp)
    {
        return (comp instanceof q) ? (T)getObject((q)comp) : null;
    }

    @Override
    protected void exportDone (Component comp, T obj, int action)
    {
        if (comp instanceof q) {
            exportDone((q)comp, (Object)obj, action);
        }
    }
}
