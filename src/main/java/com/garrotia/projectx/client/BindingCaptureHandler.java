package com.garrotia.projectx.client;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.garrotia.opengl.gui.aE;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.e.f;
import com.garrotia.projectx.client.input.SteamControllerInput.SteamControllerKeyMapper;
import com.garrotia.projectx.partner.client.SteamDirector;

import java.util.List;

/**
 * A handler we add to a dialog that captures key input and uses it to
 * remap a binding.
 */
final class BindingCaptureHandler extends SteamControllerKeyMapper
{
    /**
     * Passing true makes the mapper consume the controller events it handles.
     */
    BindingCaptureHandler (CustomControlsPanel panel, boolean consume,
            ProjectXPrefs.KeyBinding binding, aE dialog, ToggleButton button, int index,
            SteamDirector.ControllerMode mode)
    {
        super(true);
        this.panel = panel;
        _binding = binding;
        _dialog = dialog;
        _button = button;
        _index = index;
        _mode = mode;

        // Modifier keys are registered only when rebinding a non-modifier. When a modifier itself
        // is being rebound, pressing a modifier key is captured as a plain key.
        if (!Lists.newArrayList(Command.MODIFIERS).contains(binding)) {
            for (int ii = 0; ii < Command.MODIFIERS.length; ii++) {
                for (Integer key : ProjectXPrefs.getModifierKeys(Command.MODIFIERS[ii])) {
                    addModifierKey(key, f.KEY_MODIFIERS[ii]);
                }
            }
        }
    }

    @Override // documentation inherited
    public void keyPressed (long when, int keyCode, float press)
    {
        // Presses below half strength are ignored. A pad must be pushed past 0.5 to register,
        // while buttons arrive at 1f.
        if (press < 0.5f) {
            return;
        }

        // ignore keys that the binding rejects
        if (_binding.blocksKey(keyCode)) {
            return;
        }

        // check for a modifier key
        int modifierKey = getModifierKey(keyCode);
        int capturedKeyCode = keyCode;
        // A modifier press only updates the held state and keeps the dialog open. The capture
        // completes on the first non-modifier key.
        if (modifierKey != 0) {
            holdModifierKey(modifierKey, true);
            return;
        }
        // Combines the key with the modifiers currently held; this combined value is what gets
        // assigned.
        int keyModifiers = applyModifierKeys(keyCode);;

        // The finally block restores the listener and controller mode on cancel, on clear, and if
        // assignment throws.
        try {
            // dismiss the dialog and reset the button
            _dialog.dismiss();
            _button.setSelected(false);

            // key code 1 cancels the capture
            if (capturedKeyCode == 1) {
                return;
            }

            // clear the key if we've been asked to disable it
            if (capturedKeyCode == 14) {
                // Zero assigns no key to this slot.
                keyModifiers = 0;
            }

            // reassign the key
            List<ProjectXPrefs.KeyBinding> unmapped =
                ProjectXPrefs.assignKey(panel.context, _binding, _index, keyModifiers);

            // update the status label
            if (!unmapped.isEmpty()) {
                List<String> labels = Lists.transform(unmapped,
                    new Function<ProjectXPrefs.KeyBinding, String>() {
                        public String apply (ProjectXPrefs.KeyBinding binding) {
                            return binding.getLabel(panel._msgs);
                        }
                });
                // The message key depends on the count. For example, two displaced bindings use
                // "m.list.2" with both labels.
                String keyMessage = panel._msgs.e(
                    "m.list." + labels.size(),
                    labels.toArray());
                panel._status.setStatus(panel._msgs.g(
                    "m.unmapped",
                    keyMessage), true);
            } else {
                panel._status.setStatus("", false);
            }
        } finally {
            // restart the listener
            if (panel.listener != null) {
                panel.listener.start();
            }

            // reset the controller mode
            panel.context.getSteamDirector().setControllerMode(_mode);
        }
    }

    @Override // documentation inherited
    public void keyReleased (long when, int keyCode)
    {
        // Only modifier releases matter, because a non-modifier press already ends the capture.
        int modifierKey = getModifierKey(keyCode);
        if (modifierKey != 0) {
            holdModifierKey(modifierKey, false);
            return;
        }
    }

    /** The panel that created this class. */
    private final CustomControlsPanel panel;

    /** The binding we're remapping. */
    private ProjectXPrefs.KeyBinding _binding;

    /** The dialog we'll dismiss when the capture takes place. */
    private aE _dialog;

    /** The button to reset when the capture takes place. */
    private ToggleButton _button;

    /** The index of the key in the binding to remap. */
    private int _index;

    /** The controller mode before we modified it. */
    private SteamDirector.ControllerMode _mode;
}
