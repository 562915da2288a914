package com.garrotia.opengl.gui;

import java.util.ArrayList;
import java.util.List;

import com.garrotia.froth.SteamController;
import com.garrotia.openal.Sound;
import com.garrotia.openal.SoundGroup;
import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.event.Event;
import com.garrotia.opengl.gui.event.EventListener;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.util.Tickable;

// Stand-in for the GUI toolkit's Root, written from this project's callers: it keeps the windows
// in their stacking order, the tick participants (ticked by tick()), the focus, the mouse
// position and the global listeners; mouse presses and releases go to the component under the
// mouse. Nothing is drawn or played.
public class Root
    implements N
{
    public Root (AlContext ctx)
    {
    }

    public void addWindow (Window window)
    {
        addWindow(window, false);
    }

    public void addWindow (Window window, boolean topLayer)
    {
        if (topLayer && !_windows.isEmpty()) {
            window.setLayer(Math.max(window.getLayer(), _windows.get(_windows.size() - 1).getLayer()));
        }
        int idx = _windows.size();
        while (idx > 0 && _windows.get(idx - 1).getLayer() > window.getLayer()) {
            idx--;
        }
        _windows.add(idx, window);
        window.setRoot(this);
        window.wasAdded();
    }

    public void removeWindow (Window window)
    {
        if (_windows.remove(window)) {
            if (_focus != null && _focus.getWindow() == window) {
                _focus = null;
            }
            window.wasRemoved();
            window.setRoot(null);
        }
    }

    public int getWindowCount ()
    {
        return _windows.size();
    }

    /** The window at the index, as the type the caller takes it for. */
    @SuppressWarnings("unchecked")
    public <W extends Window> W getWindow (int index)
    {
        return (W)_windows.get(index);
    }

    /** The topmost window, as the type the caller takes it for. */
    @SuppressWarnings("unchecked")
    public <W extends Window> W getTopWindow ()
    {
        return _windows.isEmpty() ? null : (W)_windows.get(_windows.size() - 1);
    }

    public void moveToTop (Window window)
    {
        if (_windows.remove(window)) {
            int idx = _windows.size();
            while (idx > 0 && _windows.get(idx - 1).getLayer() > window.getLayer()) {
                idx--;
            }
            _windows.add(idx, window);
        }
    }

    public void addTickParticipant (Tickable participant)
    {
        _tickers.add(participant);
    }

    public void removeTickParticipant (Tickable participant)
    {
        _tickers.remove(participant);
    }

    public void tick (float elapsed)
    {
        _tickStamp = System.currentTimeMillis();
        for (Tickable participant : new ArrayList<Tickable>(_tickers)) {
            participant.tick(elapsed);
        }
        for (Window window : new ArrayList<Window>(_windows)) {
            window.validate();
        }
    }

    public long getTickStamp ()
    {
        return _tickStamp;
    }

    public void addGlobalEventListener (EventListener listener)
    {
        _globalListeners.add(listener);
    }

    public void removeGlobalEventListener (EventListener listener)
    {
        _globalListeners.remove(listener);
    }

    public void pushDefaultEventTarget (Component component)
    {
        _defaultTargets.add(component);
    }

    public Component getFocus ()
    {
        return _focus;
    }

    public void requestFocus (Component component)
    {
        if (_focus == component) {
            return;
        }
        Component ofocus = _focus;
        _focus = component;
        if (ofocus != null) {
            ofocus.lostFocus();
        }
        if (component != null) {
            component.gainedFocus();
        }
    }

    public int getMouseX ()
    {
        return _mouseX;
    }

    public int getMouseY ()
    {
        return _mouseY;
    }

    public void setMousePosition (int x, int y)
    {
        _mouseX = x;
        _mouseY = y;
        dispatch(new MouseEvent(this, now(), 0, MouseEvent.MOUSE_MOVED, x, y, -1));
    }

    public void setMouseDown (int button)
    {
        dispatch(new MouseEvent(this, now(), 0, MouseEvent.MOUSE_PRESSED, _mouseX, _mouseY, button));
    }

    public void setMouseUp (int button)
    {
        dispatch(new MouseEvent(this, now(), 0, MouseEvent.MOUSE_RELEASED, _mouseX, _mouseY, button));
    }

    /** Steam controller input: with no controller read here, no window is told of it. */
    public void controllerButtonPressed (SteamController.Button button)
    {
    }

    public void controllerButtonReleased (SteamController.Button button)
    {
    }

    public void controllerPadChanged (SteamController.Button button, float x, float y)
    {
    }

    public int getDisplayWidth ()
    {
        return _displayWidth;
    }

    public int getDisplayHeight ()
    {
        return _displayHeight;
    }

    public void setModalShade (Color4f color)
    {
        _modalShade = color;
    }

    /** Rebuilds the tooltip shown for the component, if any: the stand-in shows none. */
    public void tipTextChanged (Component component)
    {
    }

    public void setTooltipTimeout (float timeout)
    {
        _tooltipTimeout = timeout;
    }

    public void setTooltipPreferredWidth (int width)
    {
        _tooltipWidth = width;
    }

    public SoundGroup getSoundGroup ()
    {
        return _soundGroup;
    }

    public Sound getSound (String path)
    {
        return new Sound();
    }

    public void playSound (String path)
    {
        // nothing is played
    }

    /** Hands an input event to the global listeners, then to the component under the mouse
     * (or the default target). */
    protected void dispatch (Event event)
    {
        for (EventListener listener : new ArrayList<EventListener>(_globalListeners)) {
            listener.eventDispatched(event);
        }
        if (event.isConsumed()) {
            return;
        }
        Component target = null;
        for (int ii = _windows.size() - 1; ii >= 0 && target == null; ii--) {
            target = _windows.get(ii).getHitComponent(_mouseX, _mouseY);
            if (_windows.get(ii).isModal()) {
                break;
            }
        }
        if (target == null && !_defaultTargets.isEmpty()) {
            target = _defaultTargets.get(_defaultTargets.size() - 1);
        }
        for (; target != null && !event.isConsumed(); target = target.getParent()) {
            if (target.isEnabled()) {
                target.dispatchEvent(event);
            }
        }
    }

    protected static long now ()
    {
        return System.currentTimeMillis();
    }

    private List<Window> _windows = new ArrayList<Window>();
    private List<Tickable> _tickers = new ArrayList<Tickable>();
    private List<EventListener> _globalListeners = new ArrayList<EventListener>();
    private List<Component> _defaultTargets = new ArrayList<Component>();
    private Component _focus;
    private int _mouseX, _mouseY, _displayWidth, _displayHeight;
    private long _tickStamp;
    private Color4f _modalShade;
    private float _tooltipTimeout;
    private int _tooltipWidth;
    private SoundGroup _soundGroup = new SoundGroup();
}
