// Stand-in for the admin editor of one field of a config object, written from this project's
// callers: it shows the field's name and value, and writes edits through its accessor.
package com.garrotia.admin.client;

import java.lang.reflect.Field;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.util.PresentsContext;

public class FieldEditor extends JPanel
{
    /** Reads and writes the edited field. */
    public static class DObjectAccessor
    {
        public DObjectAccessor (DObject object)
        {
            _object = object;
        }

        public Object get (Field field)
        {
            return _object.getAttribute(field.getName());
        }

        /** Writes the value, telling the object's listeners. */
        public void set (Field field, Object value)
        {
            _object.changeAttribute(field.getName(), value);
        }

        protected DObject _object;
    }

    /** The short name callers use for an accessor made for an editor. */
    public static class a_2 extends DObjectAccessor
    {
        public a_2 (FieldEditor editor, DObject object)
        {
            super(object);
        }

        public void a (Field field, Object value)
        {
            super.set(field, value);
        }

        @Override
        public void set (Field field, Object value)
        {
            a(field, value);
        }
    }

    public FieldEditor (PresentsContext ctx, Field field, DObject object)
    {
        _ctx = ctx;
        _field = field;
        _accessor = new DObjectAccessor(object);
        add(new JLabel(field.getName()));
        add(_value = new JLabel(String.valueOf(_accessor.get(field))));
    }

    public void setAccessor (DObjectAccessor accessor)
    {
        _accessor = accessor;
    }

    /** Writes a new value of the field. */
    public void setValue (Object value)
    {
        _accessor.set(_field, value);
        _value.setText(String.valueOf(value));
    }

    protected PresentsContext _ctx;
    protected Field _field;
    protected DObjectAccessor _accessor;
    protected JLabel _value;
}
