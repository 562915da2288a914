// The other name callers use for AttributeChangeListener; some of them name its method
// onAttributeChanged.
package com.garrotia.presents.dobj;

public interface AttributeListener extends AttributeChangeListener
{
    default void attributeChanged (AttributeChangedEvent event)
    {
        onAttributeChanged(event);
    }

    default void onAttributeChanged (AttributeChangedEvent event)
    {
    }
}
