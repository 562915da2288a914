/*
 * Packs keyboard keys, mouse buttons and controller controls into one int code: the type sits from
 * bit 12 up, the controller index in bits 8 to 11 and the control index in bits 0 to 7, with
 * Shift, Ctrl and Alt flags in bits 24 to 26. The Unifier listens to key, mouse and controller
 * events and tracks which registered modifier keys are held. It ORs the held flags only into codes
 * registered through addModifierUser, then passes presses and releases to its target Observer when
 * one is set. A key release builds its code before clearing that key's own modifier flag, so the
 * release code matches the press code. getDesc puts the modifier names first and then looks up
 * "m." plus the lowercased name in the bundle, falling back to the name itself; for example, mouse
 * button 0 gives code 257 << 12 = 1052672 and the name MOUSE_BUTTON1.
 */
package com.garrotia.opengl.gui.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.garrotia.opengl.gui.event.ControllerEvent;
import com.garrotia.opengl.gui.event.KeyEvent;
import com.garrotia.opengl.gui.event.KeyListener;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.event.MouseListener;
import com.garrotia.util.MessageBundle;

// Stand-in for the GUI toolkit's PseudoKeys, written from this project's callers: one int code
// for keyboard keys, mouse buttons and controller controls (type, controller, control), with
// modifier flags above them, and the Unifier that turns input events into such codes.
public class PseudoKeys
{
    /** Receives pseudo-key presses and releases. */
    public interface Observer
    {
        void keyPressed (long when, int key, float amount);

        void keyReleased (long when, int key);
    }

    /** An observer that does nothing by default. */
    public static class Adapter implements Observer
    {
        public void keyPressed (long when, int key, float amount)
        {
        }

        public void keyReleased (long when, int key)
        {
        }
    }

    /** Turns key, mouse and controller events into pseudo-key codes with their modifiers. */
    public static class Unifier extends Adapter
        implements KeyListener, MouseListener
    {
        public Unifier ()
        {
            this(false);
        }

        public Unifier (boolean consume)
        {
            _consume = consume;
        }

        public Unifier (Observer target)
        {
            this(false);
            _target = target;
        }

        public void addModifierKey (int key, int modifier)
        {
            _modifierKeys.put(key, modifier);
        }

        public void clearModifierKeys ()
        {
            _modifierKeys.clear();
        }

        public void addModifierUser (int key)
        {
            _modifierUsers.add(key);
        }

        public void clearModifierUsers ()
        {
            _modifierUsers.clear();
        }

        public void keyPressed (KeyEvent event)
        {
            if (event.isConsumed() || event.isRepeat()) {
                return;
            }
            int code = event.getKeyCode();
            Integer modifier = _modifierKeys.get(code);
            if (modifier != null) {
                _modifiers |= modifier;
            }
            keyPressed(event.getWhen(), withModifiers(code), 1f);
            if (_consume) {
                event.consume();
            }
        }

        public void keyReleased (KeyEvent event)
        {
            if (event.isConsumed()) {
                return;
            }
            int code = event.getKeyCode();
            keyReleased(event.getWhen(), withModifiers(code));
            Integer modifier = _modifierKeys.get(code);
            if (modifier != null) {
                _modifiers &= ~modifier;
            }
            if (_consume) {
                event.consume();
            }
        }

        public void mousePressed (MouseEvent event)
        {
            keyPressed(event.getWhen(), withModifiers(getMouseKey(event.getButton())), 1f);
        }

        public void mouseReleased (MouseEvent event)
        {
            keyReleased(event.getWhen(), withModifiers(getMouseKey(event.getButton())));
        }

        public void mouseClicked (MouseEvent event)
        {
        }

        public void mouseEntered (MouseEvent event)
        {
        }

        public void mouseExited (MouseEvent event)
        {
        }

        public void controllerPressed (ControllerEvent event)
        {
            keyPressed(event.getWhen(), getControllerKey(
                TYPE_CONTROLLER_BUTTON, event.getController().getIndex(), event.getControlIndex()), 1f);
        }

        public void controllerReleased (ControllerEvent event)
        {
            keyReleased(event.getWhen(), getControllerKey(
                TYPE_CONTROLLER_BUTTON, event.getController().getIndex(), event.getControlIndex()));
        }

        public void controllerMoved (ControllerEvent event)
        {
        }

        @Override
        public void keyPressed (long when, int key, float amount)
        {
            if (_target != null) {
                _target.keyPressed(when, key, amount);
            }
        }

        @Override
        public void keyReleased (long when, int key)
        {
            if (_target != null) {
                _target.keyReleased(when, key);
            }
        }

        /** The modifier flag that the key holds down, or 0 if it is no modifier key. */
        protected int getModifierKey (int key)
        {
            Integer modifier = _modifierKeys.get(key);
            return (modifier == null) ? 0 : modifier;
        }

        /** Notes the modifier flag as held down or let go. */
        protected void holdModifierKey (int modifier, boolean held)
        {
            _modifiers = held ? (_modifiers | modifier) : (_modifiers & ~modifier);
        }

        /** The key with the modifiers held down now. */
        protected int applyModifierKeys (int key)
        {
            return key | _modifiers;
        }

        /** Adds the held modifiers to a key that some binding uses with modifiers. */
        protected int withModifiers (int key)
        {
            return (_modifiers != 0 && _modifierUsers.contains(key)) ? (key | _modifiers) : key;
        }

        protected boolean _consume;
        private Observer _target;
        private int _modifiers;
        private Map<Integer, Integer> _modifierKeys = new HashMap<Integer, Integer>();
        private Set<Integer> _modifierUsers = new HashSet<Integer>();
    }

    public static final int TYPE_KEYBOARD = 0;
    public static final int TYPE_MOUSE_BUTTON = 257;
    public static final int TYPE_CONTROLLER_BUTTON = 261;

    /** The modifier flags, ORed into a key code. */
    public static final int[] KEY_MODIFIERS = { 1 << 24, 1 << 25, 1 << 26 };
    protected static final int MODIFIER_MASK = (1 << 24) | (1 << 25) | (1 << 26);

    public static PseudoKeys singleton ()
    {
        return _singleton;
    }

    public static int getControllerKey (int type, int controller, int control)
    {
        return (type << 12) | ((controller & 0xF) << 8) | (control & 0xFF);
    }

    public static int getMouseKey (int button)
    {
        return getControllerKey(TYPE_MOUSE_BUTTON, 0, button);
    }

    public static int getType (int key)
    {
        return (key & ~MODIFIER_MASK) >>> 12;
    }

    public static int getControllerIndex (int key)
    {
        return (key >> 8) & 0xF;
    }

    public static int getControlIndex (int key)
    {
        return key & 0xFF;
    }

    public static boolean isValid (int key)
    {
        return key != 0;
    }

    /** A readable description of the key, with its modifiers: the bundle's text for the key
     * where it has one, else the key's name. */
    public static String getDesc (MessageBundle msgs, int key)
    {
        StringBuilder buf = new StringBuilder();
        for (int ii = 0; ii < KEY_MODIFIERS.length; ii++) {
            if ((key & KEY_MODIFIERS[ii]) != 0) {
                buf.append(MODIFIER_NAMES[ii]).append('+');
            }
        }
        int base = key & ~MODIFIER_MASK;
        String dkey = _singleton.getBaseDescKey(msgs, base);
        return buf.append(msgs.exists(dkey) ? msgs.get(dkey) : _singleton.getName(base)).toString();
    }

    /** The key's name. */
    public String getName (int key)
    {
        switch (getType(key)) {
        case TYPE_KEYBOARD:
            return "KEY_" + key;
        case TYPE_MOUSE_BUTTON:
            return "MOUSE_BUTTON" + (getControlIndex(key) + 1);
        default:
            return "CONTROLLER" + getControllerIndex(key) + "_" + getType(key) + "_" +
                getControlIndex(key);
        }
    }

    /** The bundle key of the key's description. */
    protected String getBaseDescKey (MessageBundle msgs, int key)
    {
        return "m." + getName(key).toLowerCase();
    }

    public boolean isAnalogKey (int key)
    {
        return false;
    }

    public boolean isControllerKey (int key)
    {
        int type = getType(key);
        return type != TYPE_KEYBOARD && type != TYPE_MOUSE_BUTTON;
    }

    public boolean hasAnyModifierKeys (int key)
    {
        return (key & MODIFIER_MASK) != 0;
    }

    public int getBaseKey (int key)
    {
        return key & ~MODIFIER_MASK;
    }

    protected static final String[] MODIFIER_NAMES = { "Shift", "Ctrl", "Alt" };

    protected static PseudoKeys _singleton = new PseudoKeys();
}
