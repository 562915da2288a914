package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.TextEvent;
import com.garrotia.opengl.gui.event.TextListener;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.regex.Pattern;

/**
 * User inteface to support sending invitations.
 */
public class InvitationPanel extends UserInterface
    implements ActionListener
{
    /**
     * Creates a new invitation panel.
     */
    public InvitationPanel (ProjectXContext ctx)
    {
        super(ctx, "ui/uplink/parts/interface_invites.dat");

        _ctx = ctx;
        _msgs = _ctx.getMessageManager().getBundle("invite");

        _email = (TextField)getComponent("email");
        _name = (TextField)getComponent("your_name");
        _send = (Button)getComponent("send");
        // Starts disabled because empty fields never match the patterns.
        _send.setEnabled(false);
        _send.addListener(this);

        // enable the send button only while both fields are valid
        TextListener sendEnabler = new TextListener() {
            public void textChanged (TextEvent event) {
                boolean valid = isValid(_email.getText(), _name.getText());
                _send.setEnabled(valid);
                if (valid) {
                    // The status text is cleared only once both fields are valid, so an earlier
                    // error stays visible while typing.
                    _status.setText("");
                }
            }
        };
        _name.addListener(sendEnabler);
        _email.addListener(sendEnabler);

        _status = (StatusLabel)getComponent("status_label");

        // update the invitation display
        updateInvites();
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _send) {
            sendInvitation();
        }
    }

    /**
     * Updates the invitation description label and enables the email field.
     */
    protected void updateInvites ()
    {
        int invitations = _ctx.getPlayerObject().invitations;

        // update label
        ((Label)getComponent("description")).setText(
                _msgs.get("m." + "description_" + "invitations"));
        getComponent("remaining").setVisible(false);
        _email.setEnabled(true);
    }

    /**
     * Check the currently entered email to see if we can send it, and do so.
     */
    protected void sendInvitation ()
    {
        // get values from the fields
        String email = _email.getText(), name = _name.getText();

        // Checked again because the button can be enabled after a failed request without the
        // fields being re-validated.
        if (!isValid(email, name)) {
            setStatus("m.status_invalid_email", true);
            return;
        }

        // send the invitation and make sure we update the button
        InvitationService ivc = _ctx.getClient().requireService(InvitationService.class);
        ivc.sendLocaleInvitation(name, email, ProjectXPrefs.getLanguage(),
                new InvocationService.ConfirmListener() {
            public void requestProcessed () {
                _email.setText("");
                setStatus("m.status_sent", false);

                // refresh the invitation display
                updateInvites();
            }
            public void requestFailed (String cause) {
                // The failure cause is looked up as a key in the invite bundle.
                setStatus(cause, true);
                _send.setEnabled(true);
            }
        });

        // disable the button while the service runs
        _send.setEnabled(false);
    }

    /**
     * Set the message on the status label.
     */
    protected void setStatus (String msg, boolean flash)
    {
        _status.setStatus(_msgs.get(msg), flash);
    }

    /**
     * Return true if the specified email/name are valid.
     */
    protected static boolean isValid (String email, String name)
    {
        // matches() must cover the whole string. A name is 2 to 50 letters or spaces, so "Al"
        // passes while "A" or any name with a digit fails. An email needs a local part, '@', and
        // at least two dot-separated domain labels.
        return _emailre.matcher(email).matches() && _namere.matcher(name).matches();
    }

    /** Our context. */
    protected ProjectXContext _ctx;

    /** Our message bundle. */
    protected MessageBundle _msgs;

    /** The status label. */
    protected StatusLabel _status;

    /** The email field. */
    protected TextField _email;

    /** The name field. */
    protected TextField _name;

    /** The send button. */
    protected Button _send;

    /** The regular expression we use to match email addresses. */
    protected static final String EMAIL_REGEX =
        "^([-A-Za-z0-9_.!%+]+@[-a-zA-Z0-9]+(\\.[-a-zA-Z0-9]+)*\\.[-a-zA-Z0-9]+)$";

    /** The regular expression we use to match the name. */
    protected static final String NAME_REGEX = "[A-Za-z ]{2,50}";

    /** The pattern we use to match email addresses. */
    protected static final Pattern _emailre = Pattern.compile(EMAIL_REGEX);

    /** The pattern we use to match names. */
    protected static final Pattern _namere = Pattern.compile(NAME_REGEX);
}
