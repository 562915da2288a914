package com.garrotia.opengl.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.garrotia.config.ConfigReference;
import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.background.Background;
import com.garrotia.opengl.gui.config.StyleConfig;
import com.garrotia.opengl.gui.event.Event;
import com.garrotia.opengl.gui.event.EventListener;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.opengl.util.GlContext;

// Stand-in for the GUI toolkit's Component, written from this project's callers: it keeps the
// state that callers read back (parent, bounds, visibility, enabled and hover state, styles,
// tooltip, properties, listeners) and hands events to its listeners; it draws nothing.
public class Component
{
    /** Takes the application's context, which every context given here is. */
    public Component (AlContext ctx)
    {
        _ctx$2c98ba92 = (com.garrotia.openal.a.a_2)ctx;
    }

    public GlContext getContext ()
    {
        return _ctx$2c98ba92;
    }

    /** The context under the short name and type some callers use. */
    public com.garrotia.openal.a.a_2 getContext$5ec37e51 ()
    {
        return _ctx$2c98ba92;
    }

    public Container getParent ()
    {
        return _parent;
    }

    public void setParent (Container parent)
    {
        _parent = parent;
    }

    /** The window this component is in, as the type the caller takes it for. */
    public <W extends Window> W getWindow ()
    {
        return (_parent == null) ? null : _parent.<W>getWindow();
    }

    public boolean isAdded ()
    {
        return _added;
    }

    public void setVisible (boolean visible)
    {
        if (_visible != visible) {
            _visible = visible;
            invalidate();
        }
    }

    public boolean isVisible ()
    {
        return _visible;
    }

    public boolean isShowing ()
    {
        return _visible && _added && (_parent == null || _parent.isShowing());
    }

    public void setEnabled (boolean enabled)
    {
        _enabled = enabled;
    }

    public boolean isEnabled ()
    {
        return _enabled;
    }

    public void setHoverable (boolean hoverable)
    {
        _hoverable = hoverable;
    }

    public boolean isHoverable ()
    {
        return _hoverable;
    }

    public int getState ()
    {
        return _enabled ? DEFAULT : DISABLED;
    }

    protected int getStateCount ()
    {
        return STATE_COUNT;
    }

    public int getX ()
    {
        return _x;
    }

    public int getY ()
    {
        return _y;
    }

    public int getWidth ()
    {
        return _width;
    }

    public int getHeight ()
    {
        return _height;
    }

    public int getAbsoluteX ()
    {
        return _x + (_parent == null ? 0 : _parent.getAbsoluteX());
    }

    public int getAbsoluteY ()
    {
        return _y + (_parent == null ? 0 : _parent.getAbsoluteY());
    }

    public void setLocation (int x, int y)
    {
        setBounds(x, y, _width, _height);
    }

    public void setSize (int width, int height)
    {
        setBounds(_x, _y, width, height);
    }

    public void setBounds (int x, int y, int width, int height)
    {
        _x = x;
        _y = y;
        if (_width != width || _height != height) {
            _width = width;
            _height = height;
            invalidate();
        }
    }

    public boolean contains (int x, int y)
    {
        return x >= 0 && y >= 0 && x < _width && y < _height;
    }

    public Component getHitComponent (int mx, int my)
    {
        int x = mx - getAbsoluteX(), y = my - getAbsoluteY();
        return (_visible && _hoverable && contains(x, y)) ? this : null;
    }

    public void scrollRectToVisible (int x, int y, int width, int height)
    {
        if (_parent != null) {
            _parent.scrollRectToVisible(_x + x, _y + y, width, height);
        }
    }

    public com.garrotia.opengl.gui.util.Dimension getPreferredSize (int whint, int hhint)
    {
        if (_preferredSize != null) {
            return new com.garrotia.opengl.gui.util.Dimension(_preferredSize.width, _preferredSize.height);
        }
        Dimension size = computePreferredSize(whint, hhint);
        return new com.garrotia.opengl.gui.util.Dimension(size.width, size.height);
    }

    public void setPreferredSize (Dimension size)
    {
        _preferredSize = (size == null) ? null : new Dimension(size.width, size.height);
        invalidate();
    }

    public void setPreferredSize (int width, int height)
    {
        setPreferredSize(new Dimension(width, height));
    }

    public void setPreferredWidth (int width)
    {
        setPreferredSize(width, -1);
    }

    public void setStyleConfig (String config, Object... args)
    {
        _styleConfig = config;
        _styleArgs = args;
        invalidate();
    }

    public void setStyleConfig (ConfigReference<StyleConfig> ref)
    {
        _styleConfig = (ref == null) ? null : ref.getName();
        _styleArgs = null;
        invalidate();
    }

    public StyleConfig[] getStyleConfigs ()
    {
        if (_styleConfigs == null) {
            _styleConfigs = new StyleConfig[getStateCount()];
        }
        return _styleConfigs;
    }

    public void setStyleConfigs (StyleConfig[] configs)
    {
        _styleConfigs = configs;
        invalidate();
    }

    public void setBackground (int state, Background background)
    {
        _backgrounds.put(state, background);
    }

    public Background getBackground ()
    {
        return _backgrounds.get(getState());
    }

    public void setAlpha (float alpha)
    {
        _alpha = alpha;
    }

    /** The cursor shown over this component. */
    public Cursor getCursor ()
    {
        return _cursor;
    }

    public void setCursor (Cursor cursor)
    {
        _cursor = cursor;
    }

    public void setTooltipText (String text)
    {
        _tooltipText = text;
    }

    protected String getTooltipText ()
    {
        return _tooltipText;
    }

    public float getTooltipTimeout ()
    {
        return (_tooltip == null) ? 1f : _tooltip.getTimeout();
    }

    public String getTooltipWindowStyle ()
    {
        return (_tooltip == null) ? "Default/TooltipWindow" : _tooltip.getWindowStyle();
    }

    public void setTooltip (aw tooltip)
    {
        _tooltip = tooltip;
    }

    public Object getProperty (String key)
    {
        return _properties.get(key);
    }

    public void setProperty (String key, Object value)
    {
        _properties.put(key, value);
    }

    public void setTransferHandler (TransferHandler handler)
    {
        _transferHandler = handler;
    }

    public void requestFocus ()
    {
        Root root = getRoot();
        if (root != null) {
            root.requestFocus(this);
        }
    }

    public Root getRoot ()
    {
        Window window = getWindow();
        return (window == null) ? null : window.getRoot();
    }

    public void addListener (EventListener listener)
    {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public void addListener$2eebd3b8 (EventListener listener)
    {
        addListener(listener);
    }

    public boolean removeListener (EventListener listener)
    {
        return _listeners.remove(listener);
    }

    public boolean removeListener$2eebd3b4 (EventListener listener)
    {
        return removeListener(listener);
    }

    public void removeAllListeners ()
    {
        _listeners.clear();
    }

    /** Delivers the event to this component's listeners; true if one of them consumed it. */
    public boolean dispatchEvent (Event event)
    {
        for (EventListener listener : new ArrayList<EventListener>(_listeners)) {
            listener.eventDispatched(event);
            event.dispatch(listener);
        }
        return event.isConsumed();
    }

    public void invalidate ()
    {
        _valid = false;
        if (_parent != null) {
            _parent.invalidate();
        }
    }

    public void validate ()
    {
        if (!_valid) {
            layout();
            _valid = true;
        }
    }

    public boolean isValid ()
    {
        return _valid;
    }

    public void render (Renderer renderer)
    {
        if (_visible) {
            renderComponent(renderer);
        }
    }

    /** Draws the component; nothing is drawn here. */
    protected void renderComponent (Renderer renderer)
    {
    }

    protected void gainedFocus ()
    {
    }

    protected void lostFocus ()
    {
    }

    protected void layout ()
    {
    }

    protected Dimension computePreferredSize (int whint, int hhint)
    {
        return new Dimension(Math.max(whint, 0), Math.max(hhint, 0));
    }

    protected void updateFromStyleConfig (int state, StyleConfig.Original config)
    {
        // each style update sets the state's insets afresh; subclasses narrow them after
        if (_insets == null || _insets.length < getStateCount()) {
            _insets = new java.awt.Insets[getStateCount()];
        }
        _insets[state] = new java.awt.Insets(0, 0, 0, 0);
    }

    protected Component createTooltipComponent (String tiptext)
    {
        return new Label(_ctx$2c98ba92, tiptext);
    }

    protected void wasAdded ()
    {
        _added = true;
    }

    protected void wasRemoved ()
    {
        _added = false;
    }

    private static final int DEFAULT = 0;
    private static final int DISABLED = 2;
    private static final int STATE_COUNT = 3;

    /** The context, under the name its callers read. */
    protected com.garrotia.openal.a.a_2 _ctx$2c98ba92;
    protected Container _parent;
    /** The insets of each state, set by updateFromStyleConfig. */
    protected java.awt.Insets[] _insets;
    protected int _x, _y, _width, _height;
    private Dimension _preferredSize;
    protected boolean _visible = true, _enabled = true, _hoverable = true;
    private boolean _added, _valid;
    protected float _alpha = 1f;
    private String _styleConfig;
    private Object[] _styleArgs;
    private StyleConfig[] _styleConfigs;
    private Map<Integer, Background> _backgrounds = new HashMap<Integer, Background>();
    private Cursor _cursor;
    private String _tooltipText;
    private aw _tooltip;
    private TransferHandler _transferHandler;
    private Map<String, Object> _properties = new HashMap<String, Object>();
    private ArrayList<EventListener> _listeners = new ArrayList<EventListener>();
}
