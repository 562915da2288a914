// Stand-in for the events of one transaction on a distributed object, delivered together.
package com.garrotia.presents.dobj;

import java.util.ArrayList;
import java.util.List;

public class CompoundEvent extends DEvent
{
    public CompoundEvent (int targetOid)
    {
        super(targetOid);
    }

    public void postEvent (DEvent event)
    {
        _events.add(event);
    }

    public List<DEvent> getEvents ()
    {
        return _events;
    }

    /** Applies and delivers each event in turn; the compound itself reaches no listener. */
    @Override
    public boolean applyToObject (DObject target)
    {
        for (DEvent event : _events) {
            target.applyAndNotify(event);
        }
        return false;
    }

    protected List<DEvent> _events = new ArrayList<DEvent>();
}
