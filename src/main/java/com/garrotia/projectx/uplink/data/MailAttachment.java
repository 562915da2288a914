package com.garrotia.projectx.uplink.data;

import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.projectx.data.PlayerObject;

/**
 * An attachment on a piece of mail.
 */
public abstract class MailAttachment
    implements Exportable, Streamable
{
    /**
     * Checks whether the attachment is still valid for the player.
     */
    public boolean isValid (PlayerObject plobj)
    {
        // By default an attachment never goes stale; subclasses narrow this.
        return true;
    }

    /**
     * Returns a description of the attachment for user consumption.
     */
    public String getDescription ()
    {
        return "m.att";
    }

    /**
     * The caption of the button to claim/activate the attachment.
     */
    public String getAction (boolean valid)
    {
        // Subclasses build on these keys by appending a suffix, so renaming them changes every
        // derived caption.
        return valid ? "b.accept" : "b.accepted";
    }

    /**
     * Returns true if we should warn the user before deleting the attachment.
     */
    public boolean warnBeforeDelete ()
    {
        // Only attachments that carry something of value override this to warn.
        return false;
    }
}
