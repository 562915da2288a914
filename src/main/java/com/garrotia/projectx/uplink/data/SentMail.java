package com.garrotia.projectx.uplink.data;

import com.garrotia.io.Streamable;
import com.garrotia.util.Name;

import java.util.Map;

/**
 * Mail as it appears to the message's author.
 */
public class SentMail
    implements Streamable
{
    /** The knight the mail is going to. */
    public Name recipient;

    /** The subject of the mail. */
    public String subject;

    /** The actual text of the mail. */
    public String body;

    /** Items attached to the mail, or null if no items are attached. */
    // map from owner item id to count
    public Map<Long, Integer> itemIds;

    /** The number of crowns being transferred. */
    public int crowns;

    /** The amount of crystal being transferred. */
    public int crystal;

    /**
     * Checks whether this mail has attachments.
     */
    public boolean hasAttachments ()
    {
        // Negative amounts don't count as attachments, and an empty item map counts the same as
        // null.
        return crowns > 0 || crystal > 0 || (itemIds != null && !itemIds.isEmpty());
    }
}
