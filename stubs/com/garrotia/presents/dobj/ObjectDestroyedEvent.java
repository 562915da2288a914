// Stand-in for the event that tells listeners a distributed object was destroyed.
package com.garrotia.presents.dobj;

public class ObjectDestroyedEvent extends DEvent
{
    public ObjectDestroyedEvent (int targetOid)
    {
        super(targetOid);
    }

    @Override
    public boolean applyToObject (DObject target)
    {
        target.setDestroyed();
        return true;
    }

    @Override
    protected void notifyListener (Object listener)
    {
        if (listener instanceof ObjectDeathListener) {
            ((ObjectDeathListener)listener).objectDestroyed(this);
        }
    }
}
