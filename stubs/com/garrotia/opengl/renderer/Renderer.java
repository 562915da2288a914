// Stand-in for the engine's Renderer (the OpenGL state tracker); holds the state set, draws
// nothing, written from this project's callers.
package com.garrotia.opengl.renderer;

import java.util.ArrayList;
import java.util.List;

public class Renderer
{
    /** Notified of renderer changes. */
    public interface Observer
    {
        /** Called when the size of the drawing surface changes. */
        public void sizeChanged (int width, int height);
    }

    public void addObserver (Observer observer)
    {
        _observers.add(observer);
    }

    public void removeObserver (Observer observer)
    {
        _observers.remove(observer);
    }

    /** Sets the size of the drawing surface, notifying the observers of a change. */
    public void setSize (int width, int height)
    {
        if (width == _width && height == _height) {
            return;
        }
        _width = width;
        _height = height;
        for (Observer observer : new ArrayList<Observer>(_observers)) {
            observer.sizeChanged(width, height);
        }
    }

    public int getWidth ()
    {
        return _width;
    }

    public int getHeight ()
    {
        return _height;
    }

    public void setColorState (float r, float g, float b, float a)
    {
        _color.set(r, g, b, a);
    }

    /** Sets the textures bound to the units (null for none). */
    public void setTextureState (Texture[] units)
    {
        _textures = units;
    }

    /** Forgets the client array state, which must be set again. */
    public void invalidateArrayState ()
    {
    }

    protected List<Observer> _observers = new ArrayList<Observer>();
    protected int _width, _height;
    protected Color4f _color = new Color4f();
    protected Texture[] _textures;
}
