package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Label;
import com.garrotia.projectx.client.ui.HelpTip;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Shows the notices that the HUD's notice labels open when clicked: the named notice's message
 * in a tip next to the label.
 */
public class NoticeHandler
{
    public NoticeHandler (ProjectXContext ctx)
    {
        // One tip is shared, so showing a notice at another label moves the tip there.
        _tip = new HelpTip(ctx);
    }

    /**
     * Shows the named notice ("m.notice_" and the name, composed with the argument if there is
     * one) next to the label, or hides it if it is already shown there.
     */
    public void showNotice (Label label, String notice, Object arg)
    {
        String key = "m.notice_" + notice;
        // Clicking the same label again hides the tip, even if the notice or argument differs.
        if (label == _label) {
            _tip.hide();
            _label = null;
        } else {
            // For notice "mail" the key is "m.notice_mail". With an argument, it is composed into
            // that message.
            _tip.show(label, "projectx", (arg == null) ? key : MessageBundle.compose(key, arg),
                true, true);
            _label = label;
        }
    }

    protected HelpTip _tip;

    /** The label next to which the notice is shown, if any. */
    protected Label _label;
}
