// Short name callers use for an attribute change listener (see AttributeChangeListener).
package com.garrotia.presents.dobj;

public interface c_2 extends AttributeChangeListener
{
    void a (AttributeChangedEvent event);

    default void attributeChanged (AttributeChangedEvent event)
    {
        a(event);
    }
}
