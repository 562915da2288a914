package com.garrotia.opengl.gui;

import java.util.ArrayList;
import java.util.List;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.layout.BorderLayout;
import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's TabbedPane, written from this project's callers: tabs, each a
// button and a component; the selected tab's component is the one shown, and a change of
// selection fires an ActionEvent, with the tab's component as its argument, to the listeners.
public class TabbedPane extends Container
{
    public TabbedPane (AlContext ctx)
    {
        super(ctx, new BorderLayout());
    }

    public void addTab (String title, Component tab)
    {
        ToggleButton button = new ToggleButton(_ctx$2c98ba92, title);
        _buttons.add(button);
        _tabs.add(tab);
        if (_selidx < 0) {
            setSelectedIndex(0);
        }
    }

    public int getTabCount ()
    {
        return _tabs.size();
    }

    public Component getTab (int index)
    {
        return _tabs.get(index);
    }

    public ToggleButton getTabButton (int index)
    {
        return _buttons.get(index);
    }

    public ToggleButton getTabButton (Component tab)
    {
        int idx = _tabs.indexOf(tab);
        return (idx < 0) ? null : _buttons.get(idx);
    }

    public void replaceTab (int index, Component tab)
    {
        Component otab = _tabs.set(index, tab);
        if (index == _selidx) {
            replace(otab, tab);
        }
    }

    public void replaceTab (Component otab, Component tab)
    {
        int idx = _tabs.indexOf(otab);
        if (idx >= 0) {
            replaceTab(idx, tab);
        }
    }

    public void removeTab (int index)
    {
        Component tab = _tabs.remove(index);
        _buttons.remove(index);
        if (index == _selidx) {
            remove(tab);
            _selidx = -1;
            if (!_tabs.isEmpty()) {
                setSelectedIndex(Math.min(index, _tabs.size() - 1));
            }
        } else if (index < _selidx) {
            _selidx--;
        }
    }

    public void removeTab (Component tab)
    {
        int idx = _tabs.indexOf(tab);
        if (idx >= 0) {
            removeTab(idx);
        }
    }

    public int getSelectedIndex ()
    {
        return _selidx;
    }

    /** The selected tab's component, as the type the caller takes it for. */
    @SuppressWarnings("unchecked")
    public <T extends Component> T getSelected ()
    {
        return (_selidx < 0) ? null : (T)_tabs.get(_selidx);
    }

    public void setSelected (Component tab)
    {
        int idx = _tabs.indexOf(tab);
        if (idx >= 0) {
            setSelectedIndex(idx);
        }
    }

    public void setSelectedIndex (int index)
    {
        if (index == _selidx) {
            return;
        }
        if (_selidx >= 0) {
            _buttons.get(_selidx).setSelected(false);
            remove(_tabs.get(_selidx));
        }
        _selidx = index;
        _buttons.get(index).setSelected(true);
        Component tab = _tabs.get(index);
        add(tab, BorderLayout.CENTER);
        dispatchEvent(new ActionEvent(this, System.currentTimeMillis(), 0, "tabSelected", tab));
    }

    private List<Component> _tabs = new ArrayList<Component>();
    private List<ToggleButton> _buttons = new ArrayList<ToggleButton>();
    private int _selidx = -1;
}
