package com.garrotia.projectx.admin.data;

import com.garrotia.editor.Editable;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.projectx.uplink.data.SystemSender;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.util.DeepObject;

/**
 * Configures an announcement.
 */
public class Announcement extends DeepObject
    implements Streamable, Exportable
{
    /** The id of the announcement. */
    public long id;

    /** The date on which the announcement was sent out. */
    public long sent;

    /** Whether or not the announcement is active. */
    @Editable(hgroup="i")
    public boolean active;

    /** The language in which this announcement should be shown. */
    @Editable(hgroup="i", editor="choice")
    public String language = DeploymentConfig.getDefaultLocale();

    /** The system sender. */
    @Editable(hgroup="s")
    public SystemSender sender = SystemSender.SYSTEM;

    /** The system sender override value. */
    @Editable(hgroup="s")
    public String senderOverride = "";

    /** The announcement subject. */
    @Editable(width=30)
    public String subject = "";

    /** The announcement body. */
    @Editable(width=30, height=5)
    public String body = "";

    /**
     * Creates an announcement with the supplied id.
     */
    public Announcement (long id)
    {
        this.id = id;
        // A new announcement is stamped with the current time in milliseconds.
        sent = System.currentTimeMillis();
        // New announcements always start inactive.
        active = false;
    }

    /**
     * Creates an unconfigured announcement.
     */
    public Announcement ()
    {
    }

    /**
     * Returns the list of options to show in the language selection
     * dialog.
     */
    public String[] getLanguageOptions ()
    {
        // Once active, the language is fixed: the editor is offered only the current language.
        if (active) {
            return new String[] { language };
        } else {
            // Inactive announcements may pick any supported locale.
            return DeploymentConfig.getSupportedLocales();
        }
    }
}
