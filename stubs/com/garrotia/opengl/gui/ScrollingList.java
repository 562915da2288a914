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

        /** The value, as its type; the cell's untyped value is the same. */
        public V value;

        public Entry (V value)
        {
            this.value = value;
            ((com.garrotia.opengl.util.b_2)this).value = value;
        }

        public V getValue ()
        {
            return value;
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
        _model.setMaximum(Math.max(_entries.size(), 1));
    }

    public void addValues (int index, List<? extends V> values)
    {
        for (V value : values) {
            addValue(index++, value);
        }
    }

    /** The index of the value's entry, or -1 if it is not in the list. */
    public int getIndex (V value)
    {
        for (int ii = 0; ii < _entries.size(); ii++) {
            V evalue = _entries.get(ii).value;
            if (evalue == null ? value == null : evalue.equals(value)) {
                return ii;
            }
        }
        return -1;
    }

    public void removeValuesAt (int index, int count)
    {
        for (int ii = 0; ii < count; ii++) {
            Entry<V, C> entry = _entries.remove(index);
            remove(entry.component);
        }
        _model.setMaximum(Math.max(_entries.size(), 1));
    }

    public void removeValues ()
    {
        removeValuesAt(0, _entries.size());
    }

    public void snapToValue (int index)
    {
        if (index >= 0) {
            _model.setValue(index);
        }
    }

    public void snapToValue (V value)
    {
        int index = getIndex(value);
        if (index != -1) {
            snapToValue(index);
        }
    }

    protected abstract C createComponent (V value);

    protected void computeHeight (Entry<V, C> entry, Container parent)
    {
        entry.height = entry.component.getPreferredSize(parent.getWidth(), -1).height;
    }

    /** The scroll position, in entries. */
    protected BoundedRangeModel _model = new BoundedRangeModel(0, 0, 1, 1);
    private List<Entry<V, C>> _entries = new ArrayList<Entry<V, C>>();
}
