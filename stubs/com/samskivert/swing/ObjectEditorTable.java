// Stand-in for the maker's object table, written from this project's callers: a one-row table
// showing the public fields of an object of the given class (ae = setData).
package com.samskivert.swing;

import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import com.samskivert.util.ClassUtil;
import com.samskivert.util.StringUtil;

public class ObjectEditorTable extends JTable
{
    public ObjectEditorTable (Class<?> clazz)
    {
        ClassUtil.getFields(clazz, _fields);
        setModel(new AbstractTableModel() {
            public int getRowCount () {
                return _data == null ? 0 : 1;
            }
            public int getColumnCount () {
                return _fields.size();
            }
            @Override public String getColumnName (int column) {
                return _fields.get(column).getName();
            }
            public Object getValueAt (int row, int column) {
                try {
                    return StringUtil.toString(_fields.get(column).get(_data));
                } catch (IllegalAccessException iae) {
                    return "?";
                }
            }
        });
    }

    public void setData (Object data)
    {
        _data = data;
        ((AbstractTableModel)getModel()).fireTableDataChanged();
    }

    protected final List<Field> _fields = new java.util.ArrayList<Field>();
    protected Object _data;
}
