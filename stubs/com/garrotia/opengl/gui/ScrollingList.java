package com.garrotia.opengl.gui;

import java.util.ArrayList;
import java.util.List;

import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ScrollingList, written from this project's callers: a column of
// values, each shown by a component that the subclass creates and measures.
public abstract class ScrollingList<V, C extends Component> extends Container
{
    /** A value in the list, its component and its height. */
    public static class Entry<V, C extends Component> extends com.garrotia.opengl.util.b_2
    {
        public C component;

        public Entry (V value)
        {
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        public V getValue ()
        {
            return (V)value;
        }
    }

    public ScrollingList (AlContext ctx)
    {
        super(ctx, GroupLayout.makeVert(GroupLayout.NONE, GroupLayout.TOP, GroupLayout.STRETCH));
    }

    public void addValue (V value, boolean snapToBottom)
    {
        addValue(_entries.size(), value);
        if (snapToBottom) {
            snapToValue(_entries.size() - 1);
        }
    }

    public void addValue (int index, V value)
    {
        Entry<V, C> entry = new Entry<V, C>(value);
        entry.component = createComponent(value);
        computeHeight(entry, this);
        _entries.add(index, entry);
        add(index, entry.component);
    }

    public void removeValuesAt (int index, int count)
    {
        for (int ii = 0; ii < count; ii++) {
            Entry<V, C> entry = _entries.remove(index);
            remove(entry.component);
        }
    }

    public void removeValues ()
    {
        removeValuesAt(0, _entries.size());
    }

    public void snapToValue (int index)
    {
        _snapIndex = index;
    }

    protected abstract C createComponent (V value);

    protected void computeHeight (Entry<V, C> entry, Container parent)
    {
        entry.height = entry.component.getPreferredSize(parent.getWidth(), -1).height;
    }

    private List<Entry<V, C>> _entries = new ArrayList<Entry<V, C>>();
    private int _snapIndex = -1;
}
