package com.garrotia.projectx.uplink.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.util.DeepObject;

/**
 * Contains the information required to send a mail to multiple players.
 */
public class BulkMail extends DeepObject
    implements Exportable, Streamable
{
    /** The system member to use as the sender. */
    @Editable
    public SystemSender sender = SystemSender.SYSTEM;

    /** The list of knight names/ids to which to send the mail. */
    @Editable(width=60, height=4, iX="~names or knightIds")
    public String recipients = "";

    /** The mail's subject. */
    @Editable(width=30)
    public String subject = "";

    /** The mail's body. */
    @Editable(width=60, height=10)
    public String body = "";

    /** The number of crowns to attach. */
    @Editable(min=0, iS="a")
    public int crowns;

    /** An optional item to attach. */
    @Editable(nullable=true)
    public ConfigReference<ItemConfig> item;
}
