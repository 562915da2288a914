package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's EventListener, written from this project's callers: the common
// type of the listeners a component or the root takes; each is also told of every event it is
// handed, which the callers' global and generic listeners take.
public interface EventListener
{
    default void eventDispatched (Event event)
    {
    }
}
