/*
 * Builds the custom controls panel from a layout file: each enabled key binding gets a label and
 * three toggle buttons, one per key slot, and there are capture buttons for the modifier commands
 * and a reset button for each visible control scheme. Every capture button goes through
 * beginCapture, which switches the Steam controller to normal mode, stops the capture listener and
 * opens a modal dialog whose BindingCaptureHandler assigns the next key and then restores both.
 * Button captions are refreshed by onPrefsChanged, which runs when the panel is added and on each
 * preference change until it is removed.
 */
package com.garrotia.projectx.client;

import com.google.common.collect.Maps;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.aE;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.config.StyleConfig;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.partner.client.SteamDirector;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.Map;

public final class CustomControlsPanel extends ay
    implements ActionListener, ProjectXPrefs.PrefObserver, ProjectXCodes
{
    /**
     * end() is called when a capture begins and start() when the capture handler finishes, whether
     * the key was assigned, cleared or cancelled. A null listener skips both calls.
     */
    public static interface CaptureListener
    {
        public void start ();
        public void end ();
    }

    public CustomControlsPanel (final ProjectXContext ctx, CaptureListener listener)
    {
        super(ctx, "ui/options/customcontrols.dat");
        context = ctx;
        _msgs = ctx.getMessageManager().dI("projectx");
        this.listener = listener;

        _defaultKeys = (e_2)getComponent("default_keys");

        _status = (StatusLabel)getComponent("controls_status");

        Container keyMappings = (Container)getComponent("key_mappings");
        ProjectXPrefs.KeyBinding[] bindings = ProjectXPrefs.getKeyBindings();
        // Rows follow the bindings array, so disabled bindings leave null rows. onPrefsChanged
        // depends on the same order and the same isEnabled answers to find its buttons.
        _buttons = new ToggleButton[bindings.length][3];
        for (int ii = 0; ii < bindings.length; ii++) {
            final ProjectXPrefs.KeyBinding binding = bindings[ii];

            // skip bindings that aren't enabled
            if (!binding.isEnabled(context)) {
                continue;
            }

            // create the label
            Label label = new Label(ctx, binding.getLabel(_msgs));
            _labels.put(binding, label);
            label.setPreferredSize(160, -1);
            keyMappings.add(label);

            // create the buttons
            keyMappings.add(_buttons[ii][0] = createButton(binding, 0));
            keyMappings.add(_buttons[ii][1] = createButton(binding, 1));
            keyMappings.add(_buttons[ii][2] = createButton(binding, 2));
        }
        // Modifier buttons are found by name, from button_mod1 upward. They always capture into
        // key slot 0, which is the only slot shown for modifiers.
        for (int ii = 0; ii < Command.MODIFIERS.length; ii++) {
            final ToggleButton button = (ToggleButton)getComponent(
                "button_mod" + (ii + 1));
            button.setFit(Label.Fit.TRUNCATE);
            final Command modifier = Command.MODIFIERS[ii];
            button.addListener$2eebd3b8(new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    beginCapture(modifier, 0, button);
                }
            });
        }

        // One listener serves every scheme button and reads the scheme from the controlScheme
        // property. The scheme is current only while the bindings are cleared and saved; the
        // preference then ends at CUSTOM.
        ActionListener predefined = new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                e_2 c = (e_2)event.getSource();
                Command.ControlScheme scheme = (Command.ControlScheme)c.getProperty("controlScheme");

                Command.resetControlScheme(scheme);
                ProjectXPrefs.setControlScheme(scheme);
                ProjectXPrefs.clearKeyBindings();
                ProjectXPrefs.saveKeyBindings();
                ProjectXPrefs.setControlScheme(Command.ControlScheme.CUSTOM);
            }
        };

        Container controlSchemes = (Container)getComponent("control_schemes");
        controlSchemes.removeAll();

        // create a button for each control scheme that is visible
        for (Command.ControlScheme scheme : Command.ControlScheme.values()) {
            if (!scheme.isVisible()) {
                continue;
            }

            e_2 button = new e_2(ctx, _msgs.xlate(
                    MessageBundle.compose("m.cs_reset_to", scheme.getKey())));
            button.setPreferredSize(-1, 50);
            button.setProperty("controlScheme", scheme);
            button.addListener$2eebd3b8(predefined);
            controlSchemes.add(button);
        }
    }

    /**
     * Highlights the supplied key binding.
     */
    public final void highlightBinding (ProjectXPrefs.KeyBinding binding)
    {
        // Only enabled bindings have labels, so a disabled binding is not highlighted. The label
        // is scrolled into view before it is restyled.
        Label label = _labels.get(binding);
        if (label != null) {
            label.scrollRectToVisible(0, 0, label.getWidth(), label.getHeight());
            label.setStyleConfig("Options/Custom Controls/Highlight");
        }
    }

    // documentation inherited from interface ActionListener
    public final void actionPerformed (ActionEvent event)
    {
        Object src = event.getSource();
        // Only the default keys button is handled; events from other sources are ignored.
        if (src == _defaultKeys) {
            ProjectXPrefs.clearKeyBindings();

        }

    }

    /**
     * Rewrites every caption from the current preferences. Each getBindingKeys result needs at
     * least three entries, one per column, so the key code in slot 1 is described on the middle
     * button.
     */
    @Override // from PrefObserver
    public final void onPrefsChanged ()
    {
        ProjectXPrefs.KeyBinding[] bindings = ProjectXPrefs.getKeyBindings();
        for (int ii = 0; ii < bindings.length; ii++) {
            ProjectXPrefs.KeyBinding binding = bindings[ii];

            // skip bindings that aren't enabled
            if (!binding.isEnabled(context)) {
                continue;
            }

            // update the buttons
            int[] keys = ProjectXPrefs.getBindingKeys(binding);
            _buttons[ii][0].setText(
                    com.garrotia.opengl.gui.e.f.singleton().getDesc(_msgs, keys[0]));
            _buttons[ii][1].setText(
                    com.garrotia.opengl.gui.e.f.singleton().getDesc(_msgs, keys[1]));
            _buttons[ii][2].setText(
                    com.garrotia.opengl.gui.e.f.singleton().getDesc(_msgs, keys[2]));
        }

        // Modifier buttons show only their first key and are updated by component name rather than
        // through _buttons.
        for (int ii = 0; ii < Command.MODIFIERS.length; ii++) {
            int[] keys = ProjectXPrefs.getBindingKeys(Command.MODIFIERS[ii]);
            setText("button_mod" + (ii + 1),
                    com.garrotia.opengl.gui.e.f.singleton().getDesc(_msgs, keys[0]));
        }
    }

    @Override
    protected final void wasAdded ()
    {
        // Filling the buttons before registering shows the current keys at once; later changes
        // then arrive through onPrefsChanged.
        super.wasAdded();

        // fill in the keybindings
        onPrefsChanged();

        // register as a prefs observer
        ProjectXPrefs.addObserver(this);
    }

    @Override
    protected final void wasRemoved ()
    {
        super.wasRemoved();

        // unregister as a prefs observer
        ProjectXPrefs.removeObserver(this);
    }

    /**
     * Creates a button for the given binding index.
     */
    private ToggleButton createButton (final ProjectXPrefs.KeyBinding binding, final int index)
    {
        // After the superclass applies the style, each pass narrows the left and right insets by
        // 20, which leaves more room for the key description.
        final ToggleButton button = new ToggleButton(context, "") {
            @Override // documentation inherited
            protected final void updateFromStyleConfig (int pass, StyleConfig.Original config) {
                super.updateFromStyleConfig(pass, config);

                _insets[pass].left -= 20;
                _insets[pass].right -= 20;
            }
        };
        button.setFit(Label.Fit.TRUNCATE);
        button.setPreferredSize(110, -1);
        button.addListener$2eebd3b8(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                // The captured binding, slot and button let the handler write to the right slot
                // and deselect this button when the capture ends.
                beginCapture(binding, index, button);
            }
        });
        return button;
    }

    /**
     * Opens a dialog that lets the user begin capturing the next key to be bound.
     */
    protected final void beginCapture (ProjectXPrefs.KeyBinding binding, int index, ToggleButton button)
    {
        // set the controller to normal mode
        SteamDirector.ControllerMode mode = context.getSteamDirector().getControllerMode();
        // The previous mode is passed to the handler, which restores it in its finally block
        // however the capture ends.
        context.getSteamDirector().setControllerMode(SteamDirector.ControllerMode.NORMAL);

        // stop the listener while we capture
        if (listener != null) {
            listener.end();
        }

        // create a dialog that will consume input events
        final aE dialog = new aE(context, null);
        dialog.setModal(true);
        // The handler attached next dismisses this dialog on the first accepted press. Key code 1
        // cancels, 14 clears the slot, and any other key is assigned. Presses under 0.5 and
        // modifier keys leave the dialog open.
        context.getRoot().addWindow(dialog, true);

        // add our handler
        dialog.addListener$2eebd3b8(
                new BindingCaptureHandler(this, true, binding, dialog, button, index, mode));
    }

    /** The panel context. */
    protected ProjectXContext context;

    /** The default keys button. */
    private e_2 _defaultKeys;

    /** The status view. */
    protected StatusLabel _status;

    /** The message bundle. */
    protected MessageBundle _msgs;

    /** The buttons used to modify the key bindings. */
    private ToggleButton[][] _buttons;

    /** Map of key binding labels. */
    private Map<ProjectXPrefs.KeyBinding, Label> _labels = Maps.newHashMap();

    /** Listener that is stopped while a key is being captured and restarted afterwards. */
    protected CaptureListener listener;
}
