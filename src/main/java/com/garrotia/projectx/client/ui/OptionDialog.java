package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.DecoratedWindow;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Provides some basic functionality for managing prompt dialogs.
 */
public class OptionDialog extends DecoratedWindow
{
    /**
     * Creates a pop-up dialog with the supplied prompt message and
     * cancel/accept button text.
     */
    public OptionDialog (
        ProjectXContext ctx, String bundle,
        String prompt, String cancel, String accept)
    {
        this(ctx, bundle, null, prompt, false, cancel, accept, null);
    }

    /**
     * Creates a pop-up dialog with the supplied prompt message and
     * cancel/accept button text.
     */
    public OptionDialog (
        ProjectXContext ctx, String bundle,
        String prompt, String cancel, String accept,
        ProjectXPrefs.ConfirmPrompt confirm)
    {
        this(ctx, bundle, null, prompt, false, cancel, accept, confirm);
    }

    /**
     * Creates a pop-up dialog with the supplied title and prompt
     * messages and cancel/accept button text. If <code>input</code> is
     * true, we allocate and support a text entry field in the dialog.
     */
    public OptionDialog (
        ProjectXContext ctx, String bundle, String title, String prompt,
        boolean input, String cancel, String accept)
    {
        this(ctx, bundle, title, prompt, input, cancel, accept, null);
    }

    /**
     * Creates a pop-up dialog with the supplied title and prompt
     * messages and cancel/accept button text. If <code>input</code> is
     * true, we allocate and support a text entry field in the
     * dialog. When the user accepts the dialog by pressing the accept
     * button or hitting enter, a preference may be set not to confirm in
     * the future. (Also see {@link #show}.)
     */
    public OptionDialog (
        ProjectXContext ctx, String bundle, String title, String prompt,
        boolean input, String cancel, String accept,
        ProjectXPrefs.ConfirmPrompt confirm)
    {
        super(ctx, (title == null) ? null : ctx.xlate(bundle, title));
        _ctx = ctx;
        _msgs = _ctx.getMessageManager().getBundle(bundle);

        // Layer 4 places the dialog above ordinary windows.
        setLayer(4);

        // make ourselves modal
        setModal(true);

        // add our prompt
        add(new Label(ctx, _msgs.xlate(prompt)));

        // add our cancel/accept buttons
        ActionListener al = new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                // Any event not from cancel, including enter in the input field, is treated as
                // accept, but only while accept is enabled, so an invalid entry cannot be
                // submitted by pressing enter.
                if (event.getSource() == _cancel) {
                    dismiss();
                    wasCancelled();

                } else if (_accept.isEnabled()) {
                    // The no-ask preference is saved only on accept, never on cancel.
                    if (_confirm != null && _confirmBox.isSelected()) {
                        ProjectXPrefs.setConfirmPrompt(_confirm, false);
                    }
                    // The dialog is dismissed before the callback so the callback may open another
                    // dialog.
                    dismiss();
                    wasAccepted();
                }
            }
        };
        // A null cancel label leaves no cancel button; escape then falls back to accepting.
        if (cancel != null) {
            _cancel = new Button(ctx, _msgs.xlate(cancel), al, "cancel");
        }
        _accept = new Button(ctx, _msgs.xlate(accept), al, "accept");

        // allocate a text entry field if requested
        if (input) {
            // The input is created through an overridable hook, so subclasses can supply a
            // different field and validator.
            add(GroupLayout.makeHBox(ctx, GroupLayout.CENTER,
                new Spacer(ctx, 10, 1), _input = createInput(),
                new Spacer(ctx, 10, 1)));
            _input.setPreferredWidth(400);
            // Listening on the input lets enter trigger the same handler as the accept button.
            _input.addListener(al);
            createInputValidator();
        }

        // allocate a "no confirm" button if requested
        if (confirm != null) {
            _confirm = confirm;
            add(_confirmBox = new CheckBox(_ctx, _msgs.xlate("m.no_ask")));
        }

        Container cont = GroupLayout.makeHBox(ctx, GroupLayout.CENTER);
        add(cont);
        cont.add(new Spacer(ctx, 10, 1));
        if (_cancel != null) {
            cont.add(_cancel);
        }
        cont.add(_accept);
        cont.add(new Spacer(ctx, 10, 1));

        // listen for escape and dismiss the window when it is pressed
        createDismisser();
    }

    /**
     * Unless the user has turned off confirmation, displays the options
     * dialog, otherwise simply performs the action.
     */
    public void show ()
    {
        // With no confirm preference set, the result depends on how ProjectXPrefs treats null;
        // when confirmation is off, the action runs without showing anything.
        if (ProjectXPrefs.getConfirmPrompt(_confirm)) {
            _ctx.getRoot().addWindow(this, true);
        } else {
            wasAccepted();
        }
    }

    // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // size ourselves to fit our contents, and re-center ourselves
        pack();
        center();

        // clear text entry field after each display
        if (_input != null) {
            // Cleared on each display so a reused dialog does not show stale input.
            _input.setText("");
            _input.requestFocus();
        }
    }

    /**
     * Creates and returns a text entry field.
     */
    protected TextField createInput ()
    {
        return new TextField(_ctx, 255);
    }

    /**
     * Creates the object that listens to {@link #_input} and enables
     * {@link #_accept} in some circumstances. By default it just enables it
     * if the field contains non-blank text.
     */
    protected void createInputValidator ()
    {
        new EnablingValidator(_input, _accept);
    }

    /**
     * Creates the object that listens for escape and dismisses this
     * dialog.
     */
    protected void createDismisser ()
    {
        // default to canceling the dialog when escape is pressed
        new EscapeDismisser(this) {
            protected void dismiss () {
                super.dismiss();
                // Escape counts as cancel when a usable cancel button exists, otherwise as accept
                // if accept is enabled, otherwise it just closes.
                if (_cancel != null && _cancel.isEnabled()) {
                    wasCancelled();
                } else if (_accept.isEnabled()) {
                    wasAccepted();
                }
            }
        };
    }

    /**
     * Called when the cancel button has been clicked.
     */
    protected void wasCancelled ()
    {
    }

    /**
     * Called when the "accept" button has been clicked. If the input field
     * was created, wasAccepted(String) will be called with the current
     * contents of the field.
     */
    protected void wasAccepted ()
    {
        // Dialogs without an input pass null, so subclasses must handle it.
        wasAccepted(_input == null ? null : _input.getText());
    }

    /**
     * Called on acceptance with the contents of the input field, or null if
     * there is no input field.
     */
    protected void wasAccepted (String input)
    {
    }

    /** The context for this dialog. */
    protected ProjectXContext _ctx;

    /** Message translations. */
    protected MessageBundle _msgs;

    /** The optional input text field. */
    protected TextField _input;

    /** Our cancel button if applicable. */
    protected Button _cancel;

    /** Our accept button. */
    protected Button _accept;

    /** A field if indicating that the confirmation prompt should not be
     * asked again. */
    protected ProjectXPrefs.ConfirmPrompt _confirm;

    /** The matching confirm box. */
    protected CheckBox _confirmBox;
}
