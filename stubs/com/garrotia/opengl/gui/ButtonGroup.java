package com.garrotia.opengl.gui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.EventListener;

// Stand-in for the GUI toolkit's ButtonGroup, written from this project's callers: toggle buttons
// of which at most one is selected; selecting one (by a click or by setSelected) fires an
// ActionEvent, with the selected button as its argument, to the group's listeners.
public class ButtonGroup
    implements ActionListener, Iterable<ToggleButton>
{
    public ButtonGroup (ToggleButton... buttons)
    {
        this(true, buttons);
    }

    public ButtonGroup (boolean alwaysSelect, ToggleButton... buttons)
    {
        _alwaysSelect = alwaysSelect;
        for (ToggleButton button : buttons) {
            add(button);
        }
    }

    public void setAlwaysSelect (boolean alwaysSelect)
    {
        _alwaysSelect = alwaysSelect;
    }

    public void add (ToggleButton button)
    {
        _buttons.add(button);
        button.addListener(this);
    }

    public void remove (ToggleButton button)
    {
        if (_buttons.remove(button)) {
            button.removeListener(this);
        }
    }

    public void removeAll ()
    {
        for (ToggleButton button : new ArrayList<ToggleButton>(_buttons)) {
            remove(button);
        }
    }

    public Iterator<ToggleButton> iterator ()
    {
        return _buttons.iterator();
    }

    public int getButtonCount ()
    {
        return _buttons.size();
    }

    /** The button at the index, as the type the caller takes it for. */
    @SuppressWarnings("unchecked")
    public <T extends ToggleButton> T getButton (int index)
    {
        return (T)_buttons.get(index);
    }

    /** The selected button, or null, as the type the caller takes it for. */
    @SuppressWarnings("unchecked")
    public <T extends ToggleButton> T getSelected ()
    {
        for (ToggleButton button : _buttons) {
            if (button.isSelected()) {
                return (T)button;
            }
        }
        return null;
    }

    public int getSelectedIndex ()
    {
        return _buttons.indexOf(this.<ToggleButton>getSelected());
    }

    public void setSelected (ToggleButton selected)
    {
        if (selected == this.<ToggleButton>getSelected()) {
            return;
        }
        for (ToggleButton button : _buttons) {
            button.setSelected(button == selected);
        }
        fireSelectionChanged();
    }

    public void setSelectedIndex (int index)
    {
        setSelected((index < 0) ? null : _buttons.get(index));
    }

    public void addListener (EventListener listener)
    {
        _listeners.add(listener);
    }

    public void removeListener (EventListener listener)
    {
        _listeners.remove(listener);
    }

    // from ActionListener: a button of the group was clicked
    public void actionPerformed (ActionEvent event)
    {
        ToggleButton source = (ToggleButton)event.getSource();
        if (source.isSelected()) {
            for (ToggleButton button : _buttons) {
                if (button != source) {
                    button.setSelected(false);
                }
            }
            fireSelectionChanged();
        } else if (_alwaysSelect) {
            source.setSelected(true); // the selected button stays selected
        } else {
            fireSelectionChanged();
        }
    }

    protected void fireSelectionChanged ()
    {
        ActionEvent event = new ActionEvent(
            this, System.currentTimeMillis(), 0, "selectionChanged", this.<ToggleButton>getSelected());
        for (EventListener listener : new ArrayList<EventListener>(_listeners)) {
            event.dispatch(listener);
        }
    }

    private boolean _alwaysSelect;
    private List<ToggleButton> _buttons = new ArrayList<ToggleButton>();
    private List<EventListener> _listeners = new ArrayList<EventListener>();
}
