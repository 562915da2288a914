// Stand-in: an attribute listener that hears only the changes of one named field.
package com.garrotia.presents.dobj;

public abstract class NamedAttributeListener implements AttributeChangeListener
{
    public NamedAttributeListener (String name)
    {
        _name = name;
    }

    public final void attributeChanged (AttributeChangedEvent event)
    {
        if (_name.equals(event.getName())) {
            namedAttributeChanged(event);
        }
    }

    public abstract void namedAttributeChanged (AttributeChangedEvent event);

    protected String _name;
}
