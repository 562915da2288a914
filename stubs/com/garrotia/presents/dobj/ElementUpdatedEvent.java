// Stand-in for the event that tells listeners one element of an array field changed; the
// element is set where the change is made.
package com.garrotia.presents.dobj;

public class ElementUpdatedEvent extends NamedEvent
{
    public ElementUpdatedEvent (int targetOid, String name, Object value, Object oldValue,
        int index)
    {
        super(targetOid, name);
        _value = value;
        _oldValue = oldValue;
        _index = index;
    }

    public Object getValue ()
    {
        return _value;
    }

    public Object getOldValue ()
    {
        return _oldValue;
    }

    public int getIndex ()
    {
        return _index;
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
        if (listener instanceof ElementUpdateListener) {
            ((ElementUpdateListener)listener).elementUpdated(this);
        }
    }

    protected Object _value, _oldValue;
    protected int _index;
}
