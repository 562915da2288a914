// Stand-in: the marker type of every distributed object listener, from this project's callers.
package com.garrotia.presents.dobj;

public interface ChangeListener
{
}
