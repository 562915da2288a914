package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.Command.ControlScheme;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * ui for selecting control schemes
 */
public final class ControlSchemeDialog extends ConfigurableWidget implements ActionListener, ProjectXCodes
{
    /**
     * Creates a new dialog that will ask the user to choose a control scheme.
     */
    public ControlSchemeDialog (ProjectXContext ctx, Runnable backAction, Runnable acceptAction)
    {
        // Passing a null scheme makes the dialog list every visible scheme as toggle buttons for
        // the user to pick from.
        this(ctx, null, backAction, acceptAction);
    }

    /**
     * Creates a new dialog that will assume that the given control scheme is being used, and show
     * them details about it, or let them change.
     */
    public ControlSchemeDialog (ProjectXContext ctx, ControlScheme scheme,
                                Runnable backAction, Runnable acceptAction)
    {
        super(ctx, "ui/controlselect/interface.dat");

        _msgs = ctx.getMessageManager().getBundle("projectx");

        _ctx = ctx;
        _scheme = scheme ;
        _backAction = backAction;
        _acceptAction = acceptAction;

        // Button listeners
        _acceptButton = (Button)getComponent("buttonAccept");
        _acceptButton.addListener$2eebd3b8(this);

        _backButton = (Button)getComponent("buttonBack");
        _backButton.addListener$2eebd3b8(this);

        // Various labels and panels
        _summaryPanel = (ConfigurableWidget)getComponent("uiSummary");
        _titleLabel = (Label)getComponent("labelTitle");

        // Labels are looked up as "labelText1" to "labelText3"; the array length of 3 fixes how
        // many description lines a scheme can show.
        for (int ii=0; ii < _descLabels.length; ++ii){
            _descLabels[ii] = (Label)getComponent("labelText" + (ii+1) );
        }

        // The group starts empty and only gets buttons when no scheme was given.
        _buttons = new ButtonGroup(false, new ToggleButton[0]);
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                ToggleButton button = (ToggleButton)e.getSource();
                ControlScheme selectedScheme = (ControlScheme)button.getProperty("controlScheme");
                updateForScheme(selectedScheme) ;
            }
        };

        // Choose which set of buttons we should show
        Container schemeButtonContainer = ((Container)getComponent("controlSchemes"));
        // With a given scheme the group stays empty, so accepting must use _scheme rather than the
        // group's selection.
        if (_scheme != null) {
            // If a scheme was already given then just hide them all
            schemeButtonContainer.setVisible(false);

        } else {
            // Otherwise create all of the scheme buttons
            schemeButtonContainer.removeAll();

            for (ControlScheme csi : ControlScheme.values()) {
                // Schemes that are not visible get no button, so they can only be applied by
                // passing them in.
                if (csi.isVisible()) {
                    ToggleButton button = new ToggleButton(ctx, _msgs.get(csi.getKey()));
                    button.setPreferredSize(200, 40);
                    button.setProperty("controlScheme", csi);
                    button.addListener$2eebd3b8(actionListener);
                    schemeButtonContainer.add(button);

                    _buttons.add(button);
                }
            }
        }

        // Set the initial state for the dialog
        reset();
    }

    // from interface ActionListener
    public final void actionPerformed (ActionEvent e)
    {
        // Figure what has been selected
        Object src = e.getSource();

        // Disable both buttons
        _acceptButton.setEnabled(false);
        // Both buttons stay disabled after a click so the scheme cannot be applied or an action
        // run twice; reset() turns them back on.
        _backButton.setEnabled(false);

        if (src == _acceptButton)
        {
            // Apply the chosen scheme and clear any custom key bindings
            ControlScheme controlScheme = _scheme != null
                    ? _scheme
                    : (ControlScheme)_buttons.getSelected().getProperty("controlScheme");

            Command.resetControlScheme(controlScheme) ;
            ProjectXPrefs.setControlScheme(controlScheme);
            // Custom bindings are cleared so they do not override the bindings of the newly chosen
            // scheme.
            ProjectXPrefs.clearKeyBindings();
            ProjectXPrefs.markControlSchemeChosen();

            // Invoke the action to take on accept.
            if (_acceptAction != null)
            {
                _acceptAction.run() ;
            }
        }

        else if (src == _backButton && _backAction != null)
        {
            _backAction.run();
        }
    }

    /**
     * Change the runnable that gets run on accept after being constructed.
     */
    public final void setAcceptAction (Runnable action)
    {
        // May be null; accepting then only applies and stores the scheme.
        _acceptAction = action;
    }

    /**
     * Reset the dialog, selecting only the currently selected control scheme.
     */
    public final void reset ()
    {
        // With no given scheme this hides the summary, disables accept and shows the empty diagram
        // until a button is picked.
        updateForScheme(_scheme);
        _backButton.setEnabled(true);

        //If we are actually showing all the schemes, update them too
        if (_scheme == null) {
            for (int ii=0, ll=_buttons.getButtonCount(); ii < ll; ++ii) {
                _buttons.getButton(ii).setSelected(false);
            }
        }
    }

    /**
     * Shows the title, description lines and diagram for the scheme. Null hides the summary,
     * disables accept and shows the empty diagram. The diagram widget is rebuilt on every call.
     */
    protected final void updateForScheme (ControlScheme controlScheme)
    {
        _summaryPanel.setVisible(controlScheme != null);
        _acceptButton.setEnabled(controlScheme != null);

        if (controlScheme != null) {
            String key = controlScheme.getDescKey();

            _titleLabel.setText(_msgs.get("t."+key));

            // we need to hide labels without content
            for (int ii=0; ii < _descLabels.length; ++ii) {
                // For a description key "x" the second label reads "m.x_2"; a missing key hides
                // its label, so a scheme may use fewer than three lines.
                String msgKey = "m."+key+"_"+(ii+1);
                boolean hasKey = _msgs.exists(msgKey);
                _descLabels[ii].setVisible(hasKey);
                _descLabels[ii].setText(hasKey? _msgs.get(msgKey) : "");
            }
        }

        ConfigurableWidget diagram = new ConfigurableWidget(_ctx, controlScheme == null
                ? "ui/controlselect/part_diagram_empty.dat"
                : controlScheme.getDiagram());

        replace("uiDiagram", diagram);
    }

    /** Contains the scheme buttons, to figure out which one was last selected */
    private ButtonGroup _buttons;

    /** Reference to the confirm button. */
    private Button _acceptButton;

    /** Reference to the back button. */
    private Button _backButton;

    /**
     * The scheme given at construction, or null when the user chooses from the buttons.
     */
    private ControlScheme _scheme;

    /** Three description text labels for the body text. */
    private Label[] _descLabels = new Label[3];

    /** Reference to the main dialog part that shows everything but the title. */
    private ConfigurableWidget _summaryPanel;

    /** The title label */
    private Label _titleLabel;

    /** Message bundle for translated control scheme names and descriptions */
    private MessageBundle _msgs;

    /** Action to execute on dialog accept.  May be null. */
    private Runnable _acceptAction;

    /** Action to execute on dialog back.  May be null. */
    private Runnable _backAction;

    private ProjectXContext _ctx;
}
