package com.garrotia.opengl.gui;

import java.util.ArrayList;
import java.util.List;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ComboBox, written from this project's callers: a list of items
// (plain values or value and label pairs) with one selected; a change of selection fires an
// ActionEvent to the listeners.
public class ComboBox<T> extends Label
{
    /** A value shown under a label of its own. */
    public static class Item
    {
        public Object value;
        public String label;

        public Item (Object value, String label)
        {
            this.value = value;
            this.label = label;
        }

        @Override
        public String toString ()
        {
            return label;
        }
    }

    /** Gives the text shown for a value. */
    public static class TextFormatter
    {
        public String getText (Object value)
        {
            return String.valueOf(value);
        }
    }

    public ComboBox (AlContext ctx)
    {
        super(ctx);
    }

    public ComboBox (AlContext ctx, Iterable<?> items)
    {
        this(ctx, items, null);
    }

    public ComboBox (AlContext ctx, Iterable<?> items, TextFormatter formatter)
    {
        super(ctx);
        _formatter = formatter;
        for (Object item : items) {
            _items.add(item);
        }
    }

    public void addItem (Object item)
    {
        _items.add(item);
    }

    public void addItem (T value, String label)
    {
        _items.add(new Item(value, label));
    }

    public void setItems (Object[] items)
    {
        clearItems();
        for (Object item : items) {
            _items.add(item);
        }
    }

    public void clearItems ()
    {
        _items.clear();
        _selidx = -1;
        setText("");
    }

    public int getItemCount ()
    {
        return _items.size();
    }

    public int getSelectedIndex ()
    {
        return _selidx;
    }

    public void setSelectedIndex (int index)
    {
        if (index == _selidx) {
            return;
        }
        _selidx = index;
        Object item = getSelectedItem();
        setText((item == null) ? "" :
            (_formatter == null || item instanceof Item) ? item.toString() : _formatter.getText(item));
        dispatchEvent(new ActionEvent(this, System.currentTimeMillis(), 0, "selectionChanged", item));
    }

    public Object getSelectedItem ()
    {
        return (_selidx < 0 || _selidx >= _items.size()) ? null : _items.get(_selidx);
    }

    /** The selected item's value (the item itself unless it is a value and label pair). */
    public Object getSelectedValue ()
    {
        Object item = getSelectedItem();
        return (item instanceof Item) ? ((Item)item).value : item;
    }

    @SuppressWarnings("unchecked")
    public T getSelected ()
    {
        return (T)getSelectedValue();
    }

    /** Selects the first item with the given value. */
    public void selectValue (Object value)
    {
        for (int ii = 0; ii < _items.size(); ii++) {
            Object item = _items.get(ii);
            Object ivalue = (item instanceof Item) ? ((Item)item).value : item;
            if (ivalue == null ? value == null : ivalue.equals(value)) {
                setSelectedIndex(ii);
                return;
            }
        }
    }

    private List<Object> _items = new ArrayList<Object>();
    private int _selidx = -1;
    private TextFormatter _formatter;
}
