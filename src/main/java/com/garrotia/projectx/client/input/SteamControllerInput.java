/*
 * Adds Steam controller key types to its superclass: type 281 for controller buttons, and types
 * 282 to 285 for the positive and negative X and Y directions of each pad. Loading the class
 * installs an instance as the shared singleton. The overrides derive names, description keys and
 * the analog and controller flags from a code's type, and pass every other type to the superclass.
 * The nested mapper turns controller events into keyPressed and keyReleased calls on key codes
 * that getControllerKey builds from the type and the button ordinal.
 */
package com.garrotia.projectx.client.input;

import com.google.common.collect.Maps;
import com.garrotia.projectx.client.event.SteamControllerEvent;
import com.garrotia.projectx.client.event.SteamControllerListener;
import com.garrotia.util.MessageBundle;

import java.util.Map;

/**
 * An extension of the key event class that adds names and descriptions for Steam controller
 * buttons and pads.
 */
public final class SteamControllerInput extends com.garrotia.opengl.gui.e.f
{
    static {
        // Runs install when the class loads, so getInstance can cast the singleton afterwards.
        install();
    }

    /**
     * Installs the GUI's singleton instance as an instance of this class if it isn't already.
     */
    public static void install ()
    {
        // The instanceof check means repeated calls keep the existing instance.
        if (!(_singleton instanceof SteamControllerInput)) {
            _singleton = new SteamControllerInput();
        }
    }

    /**
     * Returns the reference to the singleton instance casted to this class.
     */
    public static SteamControllerInput getInstance ()
    {
        return (SteamControllerInput)_singleton;
    }

    /** Key listener that also turns Steam controller events into key presses and releases. */
    public static class SteamControllerKeyMapper extends com.garrotia.opengl.gui.e.f.c_2
    implements SteamControllerListener
    {
        public SteamControllerKeyMapper (com.garrotia.opengl.gui.e.f.b_2 handler)
        {
            super(handler);
        }

        public SteamControllerKeyMapper (boolean consume)
        {
            super(consume);
        }

        public SteamControllerKeyMapper ()
        {
        }

        @Override
        public final void buttonPressed (SteamControllerEvent event)
        {
            // Events consumed by an earlier listener are skipped. When _consume is set, each
            // handled event is consumed so that later listeners skip it too.
            if (event.isConsumed()) {
                return;
            }
            // Buttons always report full strength 1, so they pass the 0.5 press threshold of the
            // binding capture handler.
            keyPressed(event.getWhen(), getControllerKey(281, 0,
                    event.getButton().ordinal()), 1f);
            if (_consume) {
                event.consume();
            }
        }

        @Override
        public final void buttonReleased (SteamControllerEvent event)
        {
            if (event.isConsumed()) {
                return;
            }
            keyReleased(event.getWhen(), getControllerKey(281,
                    0, event.getButton().ordinal()));
            if (_consume) {
                event.consume();
            }
        }

        @Override
        public final void axisChanged (SteamControllerEvent event)
        {
            if (event.isConsumed()) {
                return;
            }
            // X and Y are tracked in separate maps keyed by the same button ordinal, so one pad
            // can hold an X direction and a Y direction at once.
            int button = event.getButton().ordinal();
            // 282/283 are the positive/negative X keys, 284/285 the positive/negative Y keys
            updateAxis(button, event.getWhen(), _xKeys,
                    282,
                    283,
                    event.getX());
            updateAxis(button, event.getWhen(), _yKeys,
                    284,
                    285,
                    event.getY());
            if (_consume) {
                event.consume();
            }
        }

        /**
         * Updates one of our maps based on a new axis value.
         */
        private void updateAxis (int button, long when, Map<Integer, Integer> keys,
                int positiveKey, int negativeKey, float value)
        {
            // A zero value releases whichever direction was held on this axis, or does nothing if
            // none was held.
            if (value == 0f) {
                Integer pressedKey = keys.remove(button);
                if (pressedKey != null) {
                    keyReleased(when, getControllerKey(pressedKey, 0, button));
                }
                return;
            }
            // A negative value swaps the keys and flips the sign, so the rest of the method always
            // presses positiveKey with a positive strength. For example, X at -0.7 presses type
            // 283 with 0.7.
            if (value < 0f) {
                int tempKey = positiveKey;
                positiveKey = negativeKey;
                negativeKey = tempKey;
                value = -value;
            }
            // The previous direction is released only when it was the opposite one. Holding the
            // same direction presses it again with the new strength and no release.
            Integer pressedKey = keys.put(button, positiveKey);
            if (pressedKey != null && pressedKey == negativeKey) {
                keyReleased(when, getControllerKey(pressedKey, 0, button));
            }
            keyPressed(when, getControllerKey(positiveKey, 0, button), value);
        }

        /** Maps buttons to the currently pressed X axis keys. */
        private Map<Integer, Integer> _xKeys = Maps.newHashMap();

        /** Maps buttons to the currently pressed Y axis keys. */
        private Map<Integer, Integer> _yKeys = Maps.newHashMap();
    }

    @Override
    public boolean isAnalogKey (int keyCode)
    {
        // Only the four pad direction types are analog here; buttons fall through to the
        // superclass.
        switch (getType(keyCode)) {
            case 282:
            case 283:
            case 284:
            case 285:
                return true;

            default:
                return super.isAnalogKey(keyCode);
        }
    }

    @Override
    public boolean isControllerKey (int keyCode)
    {
        // Adds the button type; pad direction types count only if the superclass says so.
        return super.isControllerKey(keyCode)
                || getType(keyCode) == 281;
    }

    @Override
    public String getName (int keyCode)
    {
        // The control index of the code is appended, so a type 281 code with index 3 is named
        // STEAMCONTROLLER_B3.
        switch (getType(keyCode)) {
            case 281:
                return "STEAMCONTROLLER_B" + getControlIndex(keyCode);
            case 282:
                return "STEAMCONTROLLER_PAD" + getControlIndex(keyCode) + "_X_POSITIVE";
            case 283:
                return "STEAMCONTROLLER_PAD" + getControlIndex(keyCode) + "_X_NEGATIVE";
            case 284:
                return "STEAMCONTROLLER_PAD" + getControlIndex(keyCode) + "_Y_POSITIVE";
            case 285:
                return "STEAMCONTROLLER_PAD" + getControlIndex(keyCode) + "_Y_NEGATIVE";
            default:
                return super.getName(keyCode);
        }
    }

    @Override
    protected String getBaseDescKey (MessageBundle msgs, int keyCode)
    {
        switch (getType(keyCode)) {
            case 281:
                return "m.steamcontroller_button_" + getControlIndex(keyCode);
            case 282:
                return "m.steamcontroller_x_positive_" + getControlIndex(keyCode);
            case 283:
                return "m.steamcontroller_x_negative_" + getControlIndex(keyCode);
            case 284:
                return "m.steamcontroller_y_positive_" + getControlIndex(keyCode);
            case 285:
                return "m.steamcontroller_y_negative_" + getControlIndex(keyCode);
            default:
                return super.getBaseDescKey(msgs, keyCode);
        }
    }

    public final boolean isButtonKey(int keyCode)
    {
        return getType(keyCode) == 281 ? true : false;
    }
}
