// Stand-in for the maker's runtime adjustments, written from this project's callers: named
// values kept in a preferences config, each registered so that createAdjustEditor() can show a
// panel that edits all of them. c_2 = IntAdjust.
package com.samskivert.swing;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.samskivert.util.PrefsConfig;

public abstract class RuntimeAdjust
{
    public static class IntAdjust extends RuntimeAdjust
    {
        public IntAdjust (String descrip, String name, PrefsConfig config, int defval)
        {
            super(descrip, name, config);
            _value = config.getValue(name, defval);
        }

        public int getValue ()
        {
            return _value;
        }

        public void setValue (int value)
        {
            _value = value;
            _config.setValue(_name, value);
        }

        @Override protected JComponent createEditor ()
        {
            final JSpinner spinner = new JSpinner();
            spinner.setValue(_value);
            spinner.addChangeListener(new ChangeListener() {
                public void stateChanged (ChangeEvent e) {
                    setValue((Integer)spinner.getValue());
                }
            });
            return spinner;
        }

        protected int _value;
    }

    public static class c_2 extends IntAdjust
    {
        public c_2 (String descrip, String name, PrefsConfig config, int defval)
        {
            super(descrip, name, config, defval);
        }
    }

    public static class BooleanAdjust extends RuntimeAdjust
    {
        public BooleanAdjust (String descrip, String name, PrefsConfig config, boolean defval)
        {
            super(descrip, name, config);
            _value = config.getValue(name, defval);
        }

        public boolean getValue ()
        {
            return _value;
        }

        public void setValue (boolean value)
        {
            _value = value;
            _config.setValue(_name, value);
        }

        @Override protected JComponent createEditor ()
        {
            final JCheckBox box = new JCheckBox("", _value);
            box.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    setValue(box.isSelected());
                }
            });
            return box;
        }

        protected boolean _value;
    }

    /** A panel with an editor for every adjustment made so far. */
    public static JComponent createAdjustEditor ()
    {
        JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
        synchronized (ADJUSTS) {
            for (RuntimeAdjust adjust : ADJUSTS) {
                JLabel label = new JLabel(adjust._name);
                label.setToolTipText(adjust._descrip);
                panel.add(label);
                panel.add(adjust.createEditor());
            }
        }
        return panel;
    }

    protected RuntimeAdjust (String descrip, String name, PrefsConfig config)
    {
        _descrip = descrip;
        _name = name;
        _config = config;
        synchronized (ADJUSTS) {
            ADJUSTS.add(this);
        }
    }

    protected abstract JComponent createEditor ();

    protected final String _descrip, _name;
    protected final PrefsConfig _config;

    protected static final List<RuntimeAdjust> ADJUSTS = new ArrayList<RuntimeAdjust>();
}
