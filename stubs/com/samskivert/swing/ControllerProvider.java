// Stand-in for the maker's controller provider type, written from this project's callers.
package com.samskivert.swing;

public interface ControllerProvider
{
    Controller getController ();
}
