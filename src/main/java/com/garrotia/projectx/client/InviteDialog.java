/*
 * Invite form whose send button is enabled only while the email matches EMAIL_PATTERN and the name
 * matches namePattern, checked again on every text change in either field. Pressing send posts a
 * Runnable through the context that sends only for a non-null, non-anonymous player. sendInvite
 * checks both fields again, disables the button and passes name and email to ClientObjectReceiver.
 * On success it clears the email and shows a sent status; on failure it shows the cause and
 * enables the button again.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.au;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.TextEvent;
import com.garrotia.opengl.gui.event.TextListener;
import com.garrotia.presents.client.D;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.regex.Pattern;

/**
 * The invite dialog.
 */
public final class InviteDialog extends ay
    implements com.garrotia.opengl.gui.event.ActionListener
{
    public InviteDialog (ProjectXContext ctx)
    {
        super(ctx, "ui/uplink/parts/interface_invites.dat");
        _ctx = ctx;
        _msgs = _ctx.getMessageManager().dI("invite");
        emailField = (au) getComponent("email");
        nameField = (au) getComponent("your_name");
        sendButton = (e_2)getComponent("send");
        // Disabled until a text change finds both fields valid.
        sendButton.setEnabled(false);
        sendButton.addListener$2eebd3b8(this);
        TextListener textListener = new TextListener() {
            public final void textChanged (TextEvent event) {
                boolean valid = isValidInvite(emailField.getText(), nameField.getText());
                sendButton.setEnabled(valid);
                // A valid entry clears the status; an invalid one leaves any earlier message
                // showing.
                if (valid) {
                    statusLabel.setText("");
                }
            }
        };
        nameField.addListener$2eebd3b8(textListener);
        emailField.addListener$2eebd3b8(textListener);
        statusLabel = (StatusLabel)getComponent("status_label");
    }

    // documentation inherited from interface ActionListener
    public final void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == sendButton) {
            _ctx.xb().a(new Runnable() {
                public final void run () {
                    PlayerObject player = _ctx.uk();
                    // The player check runs when the Runnable executes, not when the button is
                    // pressed.
                    if (player != null && !player.isAnonymous()) {
                        sendInvite();
                    }
                }
            }, false, true);
        }
    }

    protected final void sendInvite ()
    {
        final String email = emailField.getText();
        final String name = nameField.getText();
        // Both fields are checked again because the Runnable runs later and the text may have
        // changed since the button was enabled.
        if (!isValidInvite(email, name)) {
            setStatus("m.status_invalid_email", true);
            return;
        }

        // The button stays disabled while the request is pending, which stops duplicate sends;
        // only the failure path enables it again directly.
        sendButton.setEnabled(false);

        _ctx.getClient().aR(ClientObjectReceiver.class)
            .c(name, email, new D() {
            public final void pQ () {
                // clear the email field and notify the user of success
                emailField.setText("");
                setStatus("m.status_sent", false);
            }

            public final void aq (String cause) {
                setStatus(cause, true);
                sendButton.setEnabled(true);
            }
        });
    }

    /**
     * Sets the result status.
     */
    protected final void setStatus (String message, boolean failure)
    {
        // Both local keys and the failure cause from the server are looked up in the "invite"
        // bundle.
        statusLabel.setStatus(_msgs.get(message), failure);
    }

    /** 
     * Returns whether or not email is valid email address syntax. 
     */
    public static boolean isValidEmail (String email)
    {
        return ProjectXCodes.EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * Returns whether it's valid to send an invite to this email and name combination.
     */
    protected static boolean isValidInvite (String email, String name)
    {
        // For example, "Jo Smith" passes the name check, while "J" (too short) and "Ann-Marie"
        // (hyphen) fail.
        return isValidEmail(email) && namePattern.matcher(name).matches();
    }

    protected ProjectXContext _ctx;
    private MessageBundle _msgs;

    protected StatusLabel statusLabel;
    protected au emailField;
    protected au nameField;
    protected e_2 sendButton;

    /**
     * Only 2 to 50 ASCII letters or spaces, matched against the whole name.
     */
    private static Pattern namePattern = Pattern.compile("[A-Za-z ]{2,50}");
}
