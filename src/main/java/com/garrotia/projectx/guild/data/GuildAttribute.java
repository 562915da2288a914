package com.garrotia.projectx.guild.data;

import com.google.common.base.CaseFormat;

/**
 * Represents upgradeable attributes of the guild.
 */
public enum GuildAttribute
{
    /**
     * Each constant yields a ticket name in the form built by getTicketName.
     */
    STORAGE;

    /**
     * Returns the name of the ticket that unlocks this option.
     */
    public final String getTicketName ()
    {
        // The constant name is converted to upper camel case, so STORAGE gives
        // "Ticket/Guild/Upgrade/Storage".
        return "Ticket/Guild/Upgrade/" +
            CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, name());
    }
}
