// Stand-in for the event that tells listeners a field of a distributed object changed. The
// field's value is set at once where the change is made, so applying it changes nothing more.
package com.garrotia.presents.dobj;

public class AttributeChangedEvent extends NamedEvent
{
    public AttributeChangedEvent (int targetOid, String name, Object value, Object oldValue)
    {
        super(targetOid, name);
        _value = value;
        _oldValue = oldValue;
    }

    public Object getValue ()
    {
        return _value;
    }

    public Object getOldValue ()
    {
        return _oldValue;
    }

    public int getIntValue ()
    {
        return ((Number)_value).intValue();
    }

    public long getLongValue ()
    {
        return ((Number)_value).longValue();
    }

    @Override
    public boolean applyToObject (DObject target)
    {
        return true;
    }

    @Override
    protected void notifyListener (Object listener)
    {
        if (listener instanceof AttributeChangeListener) {
            ((AttributeChangeListener)listener).attributeChanged(this);
        }
    }

    protected Object _value, _oldValue;
}
