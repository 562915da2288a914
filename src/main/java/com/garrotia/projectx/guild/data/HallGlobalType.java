package com.garrotia.projectx.guild.data;

import com.google.common.base.CaseFormat;

/**
 * The hall-wide settings of a guild hall that tickets change.
 */
public enum HallGlobalType
{
    THEME, ENVIRONMENT;

    /**
     * Returns the prefix of the names of the tickets that change this setting.
     */
    public final String getTicketPrefix ()
    {
        // For example, THEME gives Ticket/Guild/Theme/ and ENVIRONMENT gives
        // Ticket/Guild/Environment/.
        return "Ticket/Guild/" + CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, name()) +
            "/";
    }
}
