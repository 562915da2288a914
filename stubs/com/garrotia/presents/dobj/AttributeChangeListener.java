// Stand-in: hears of changes to a distributed object's fields, from this project's callers.
package com.garrotia.presents.dobj;

public interface AttributeChangeListener extends ChangeListener
{
    void attributeChanged (AttributeChangedEvent event);
}
