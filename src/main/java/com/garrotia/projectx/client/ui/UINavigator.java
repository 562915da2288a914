package com.garrotia.projectx.client.ui;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Ray2D;
import com.garrotia.math.Rect;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.ComboBox;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.EditableTextComponent;
import com.garrotia.opengl.gui.MenuItem;
import com.garrotia.opengl.gui.PopupWindow;
import com.garrotia.opengl.gui.Root;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.event.ControllerEvent;
import com.garrotia.opengl.gui.event.Event;
import com.garrotia.opengl.gui.event.EventListener;
import com.garrotia.opengl.gui.event.KeyEvent;
import com.garrotia.opengl.gui.util.PseudoKeys;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.ProjectXPrefs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Handles translating certain events (such as thumbstick motion and button pressing) into mouse
 * motion when navigating UIs.
 */
public class UINavigator extends PseudoKeys.Unifier
{
    /** The predicate that determines which components are navigable. */
    public static final Predicate<Component> DEFAULT_NAVIGABLE = new Predicate<Component>() {
        public boolean apply (Component comp) {
            // Only hoverable buttons, menu items and combo boxes can be navigated by default.
            return comp.isHoverable() && ((comp instanceof Button) || (comp instanceof MenuItem) ||
                (comp instanceof ComboBox));
        }
    };

    /**
     * Sets up the navigator to work with the specified window.  Only focusable children of this
     * window will be selectable, but they can belong to a different window.
     */
    public UINavigator (Window window)
    {
        this(window, DEFAULT_NAVIGABLE);
    }

    /**
     * Sets up the navigator with a custom predicate for navigable components.
     */
    public UINavigator (Window window, Predicate<Component> isNavigablePred)
    {
        _window = window;
        _isNavigable = isNavigablePred;

        // add keys from configuration
        _root = _window.getRoot();
        _lastWhen = _root.getTickStamp();
        // Key bindings are read from preferences once, when the navigator is built; later rebinds
        // are not picked up. Unbound entries (0) are skipped.
        for (Command cmd : Iterables.concat(
                Arrays.asList(Command.ABSOLUTE_MOVE_DIRS),
                Arrays.asList(Command.FACE_DIRS),
                Collections.singleton(Command.ACTION))) {
            for (int key : ProjectXPrefs.getKeys(cmd)) {
                if (key != 0) {
                    _keys.put(key, cmd);
                }
            }
        }

        // The global listener sends every event to this object's handlers; shutdown must remove
        // it, or the navigator keeps consuming input.
        _root.addGlobalEventListener(_global);
    }

    /**
     * Shuts down the navigator.
     */
    public void shutdown ()
    {
        _root.removeGlobalEventListener(_global);
    }

    @Override // documentation inherited
    public void controllerMoved (ControllerEvent event)
    {
        super.controllerMoved(event);
        if (intercept()) {
            event.consume();
        }
    }

    @Override // documentation inherited
    public void controllerPressed (ControllerEvent event)
    {
        super.controllerPressed(event);
        if (intercept()) {
            // Controller presses are converted into the same key codes used in the binding map, so
            // bound buttons can be recognized and consumed.
            int key = PseudoKeys.getControllerKey(261, event.getController().getIndex(),
                event.getControlIndex());
            if (_keys.containsKey(key)) {
                event.consume();
            }
        }
    }

    @Override // documentation inherited
    public void keyPressed (KeyEvent event)
    {
        super.keyPressed(event);
        if (intercept() && _keys.containsKey(event.getKeyCode())) {
            event.consume();
        }
    }

    /**
     * Changes the focus in the direction specified by the given command.
     */
    protected void changeFocus (Command cmd)
    {
        // make a list of candidate components
        List<Component> comps = Lists.newArrayList();
        // Windows are scanned from the top down. Scanning stops at the managed window, or at the
        // first popup that supplied candidates, so lower popups are skipped.
        for (int ii = _root.getWindowCount() - 1; ii >= 0; ii--) {
            Window w = _root.getWindow(ii);
            findAll(w, comps);

            // include top-most popups, but no lower ones
            if (w == _window || !comps.isEmpty() && (w instanceof PopupWindow)) {
                break;
            }
        }
        
        // only one component? that's an easy return value!
        int nn = comps.size();
        switch (nn) {
            case 0:
                return;

            case 1:
                focus(comps.get(0));
                return;
        }

        // we want to go in a particular direction: emit a ray in that direction and find which
        // components it contacts
        Vector2f mp = new Vector2f(_root.getMouseX(), _root.getMouseY());

        final float cmdAngle = desiredAngle(cmd);
        // The ray starts at the current mouse position. North is +pi/2, so y increases upward in
        // this coordinate space.
        Ray2D ray = new Ray2D(mp, new Vector2f(1f, 0f).rotateLocal(cmdAngle));
        Component bestComp = null;
        double bestScore = Double.MAX_VALUE;

        for (Component comp : comps) {
            Vector2f p = testPoint(ray, comp);
            if (p == null) {
                continue;
            }
            float angleDiff = FloatMath.getAngularDistance(cmdAngle, mp.direction(p));
            // Components more than 90 degrees off the requested direction are never chosen.
            if (angleDiff >= FloatMath.HALF_PI) {
                continue;
            }
            // The score is distance weighted by angular error: 100 px at 0.5 rad scores 150, which
            // beats 120 px straight ahead at 120.
            double score = mp.distance(p) * (1f + angleDiff);
            if (score < bestScore) {
                bestScore = score;
                bestComp = comp;
            }
        }
        if (bestComp != null) {
            focus(bestComp);
        }
    }

    /**
     * Points the mouse at the specified component.
     */
    protected void focus (Component comp)
    {
        Vector2f p = focusPoint(comp);
        _root.setMousePosition((int)p.x, (int)p.y);
    }

    /**
     * Returns the angle corresponding to the desired direction associated with a command.
     */
    protected float desiredAngle (Command cmd)
    {
        switch (cmd) {
            case MOVE_NORTH:
            case FACE_NORTH:
                return FloatMath.HALF_PI;

            case MOVE_SOUTH:
            case FACE_SOUTH:
                return -FloatMath.HALF_PI;

            case MOVE_WEST:
            case FACE_WEST:
                return FloatMath.PI;

            default:
                return 0f;
        }
    }

    /**
     * Returns the first point where the ray hits the component, if any.
     */
    protected Vector2f testPoint (Ray2D ray, Component comp)
    {
        int x = comp.getAbsoluteX(), y = comp.getAbsoluteY();
        Rect rect = new Rect(new Vector2f(x, y),
            new Vector2f(x + comp.getWidth(), y + comp.getHeight()));

        // The component under the mouse is excluded, so navigation always moves away from it.
        if (rect.contains(ray.getOrigin())) {
            return null;
        }
        Vector2f result = new Vector2f();
        // If the ray misses, the component's focus point stands in and is filtered by the angle
        // test.
        return rect.getIntersection(ray, result) ? result : focusPoint(comp);
    }

    /**
     * Returns the point that we should focus on in a component.
     */
    protected Vector2f focusPoint (Component comp)
    {
        int x = comp.getAbsoluteX(), y = comp.getAbsoluteY() + comp.getHeight()/2;
        if (comp instanceof CheckBox) {
            // Check boxes aim 10 px in from the left, presumably at the box rather than the
            // label's center.
            x += 10;
        } else {
            x += comp.getWidth()/2;
        }
        return new Vector2f(x, y);
    }

    /**
     * Adds all focusable descendants of the given component to the given list.
     */
    protected void findAll (Component comp, List<Component> comps)
    {
        // Hidden or disabled components and their whole subtrees are skipped.
        if (!comp.isVisible() || !comp.isEnabled()) {
            return;
        }
        if (comp instanceof Container) {
            Container cont = (Container)comp;
            for (int ii = 0, nn = cont.getComponentCount(); ii < nn; ii++) {
                findAll(cont.getComponent(ii), comps);
            }
        } else if (_isNavigable.apply(comp)) {
            comps.add(comp);
        }
    }

    @Override // documentation inherited
    public void keyPressed (long when, int key, float amount)
    {
        // ignore partial presses and uninterceptable input, and debounce
        if (!intercept() || amount < 0.5f) {
            return;
        }
        if (when - _lastWhen < DEBOUNCE) {
            return;
        }
        Command cmd = _keys.get(key);
        if (cmd != null) {
            _lastWhen = when;
            if (cmd == Command.ACTION) {
                // Held ACTION repeats do not send a second mouse-down until the key is released.
                if (!_mouseDown) {
                    _mouseDown = true;
                    _root.setMouseDown(0);
                }
            } else {
                changeFocus(cmd);
            }
        }
    }

    @Override // documentation inherited
    public void keyReleased (long when, int key)
    {
        // Release also updates the debounce timestamp, so a new press right after release is
        // ignored.
        if (_mouseDown && (Command.ACTION == _keys.get(key)) && intercept()) {
            _mouseDown = false;
            _lastWhen = when;
            _root.setMouseUp(0);
        }
    }

    /**
     * Determines whether we should intercept key input.
     */
    protected boolean intercept ()
    {
        // Input is left alone while a text field has focus, so typing still works.
        return !(_root.getFocus() instanceof EditableTextComponent);
    }

    /** The relevant root. */
    protected Root _root;

    /** The set up window. */
    protected Window _window;

    /** The "is navigable" predicate. */
    protected Predicate<Component> _isNavigable;

    /** Keys bound to commands. */
    protected Map<Integer, Command> _keys = Maps.newHashMap();

    /** The timestamp of the last key event. */
    protected long _lastWhen;

    /** Whether or not the action key is down. */
    protected boolean _mouseDown = false;

    /** The global event listener. */
    protected EventListener _global = new EventListener() {
        public void eventDispatched (Event event) {
            event.dispatch(UINavigator.this);
        }
    };

    /** Key debounce interval. */
    protected static final long DEBOUNCE = 200L;
}
