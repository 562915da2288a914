// Stand-in for the admin table of a distributed set field, written from this project's
// callers: one line per entry, kept up to date as the set changes.
package com.garrotia.admin.client;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.NamedSetAdapter;

public class DSetEditor<E extends DSet.Entry> extends JPanel
{
    public DSetEditor (DObject setter, String setName, Class<E> entryClass)
    {
        _setter = setter;
        _setName = setName;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        _setter.addListener(_listener);
        refresh();
    }

    /** Stops following the set. */
    @Override
    public void removeNotify ()
    {
        super.removeNotify();
        _setter.removeListener(_listener);
    }

    protected void refresh ()
    {
        removeAll();
        @SuppressWarnings("unchecked") DSet<E> set = (DSet<E>)_setter.getAttribute(_setName);
        if (set != null) {
            for (E entry : set) {
                add(new JLabel(String.valueOf(entry)));
            }
        }
        revalidate();
    }

    protected NamedSetAdapter<E> _listener = new NamedSetAdapter<E>("") {
        @Override public void entryAdded (EntryAddedEvent<E> event) {
            refreshFor(event.getName());
        }
        @Override public void entryUpdated (EntryUpdatedEvent<E> event) {
            refreshFor(event.getName());
        }
        @Override public void entryRemoved (EntryRemovedEvent<E> event) {
            refreshFor(event.getName());
        }
    };

    protected void refreshFor (String name)
    {
        if (_setName.equals(name)) {
            refresh();
        }
    }

    protected DObject _setter;
    protected String _setName;
}
