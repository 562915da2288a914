// Stand-in for the engine's EditorPanel, written from this project's callers: a Swing panel
// editing the public fields of an object (strings, numbers and flags; others are shown).
package com.garrotia.editor.swing;

import java.awt.GridLayout;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EditorPanel extends JPanel
{
    public EditorPanel (Object ctx)
    {
        super(new GridLayout(0, 2));
        _ctx = ctx;
    }

    public void setObject (Object object)
    {
        _object = object;
        update();
    }

    public Object getObject () { return _object; }

    public void addChangeListener (ChangeListener listener) { _listeners.add(listener); }
    public void removeChangeListener (ChangeListener listener) { _listeners.remove(listener); }

    /** Rebuilds the fields from the object. */
    public void update ()
    {
        removeAll();
        if (_object == null) {
            return;
        }
        for (final Field field : _object.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            add(new JLabel(field.getName()));
            add(createField(field));
        }
        revalidate();
    }

    protected JComponent createField (final Field field)
    {
        try {
            Object value = field.get(_object);
            if (field.getType() == boolean.class) {
                final JCheckBox box = new JCheckBox("", (Boolean)value);
                box.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed (java.awt.event.ActionEvent e) {
                        setField(field, box.isSelected());
                    }
                });
                return box;
            }
            final JTextField text = new JTextField(String.valueOf(value));
            if (field.getType() == String.class) {
                text.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed (java.awt.event.ActionEvent e) {
                        setField(field, text.getText());
                    }
                });
            } else {
                text.setEditable(false);
            }
            return text;
        } catch (IllegalAccessException e) {
            return new JLabel("?");
        }
    }

    protected void setField (Field field, Object value)
    {
        try {
            field.set(_object, value);
        } catch (IllegalAccessException e) {
            return;
        }
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : _listeners) {
            listener.stateChanged(event);
        }
    }

    protected Object _ctx, _object;
    protected List<ChangeListener> _listeners = new ArrayList<ChangeListener>();
}
