package com.garrotia.projectx.uplink.data;

import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.util.MessageBundle;

/**
 * Lets the user join a guild.
 */
public class GuildInvite extends MailAttachment
{
    /** The id of the guild to join. */
    public int guildId;

    /** The name of the guild, for display purposes. */
    public String name;

    /**
     * Creates a new guild invite attachment.
     */
    public GuildInvite (int guildId, String name)
    {
        this.guildId = guildId;
        this.name = name;
    }

    /**
     * Constructor for unserializing.
     */
    public GuildInvite ()
    {
    }

    @Override
    public boolean isValid (PlayerObject plobj)
    {
        // Invalid only while the player is already in this guild; membership in any other guild
        // still counts as valid.
        return (plobj.guildId != guildId);
    }

    @Override
    public String getDescription ()
    {
        // The name is tainted so the translator does not look it up as a message key.
        return MessageBundle.tcompose("m.att_guild", name);
    }

    @Override
    public String getAction (boolean valid)
    {
        // Yields "b.accept_guild" or "b.accepted_guild".
        return super.getAction(valid) + "_guild";
    }
}
