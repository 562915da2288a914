package com.garrotia.projectx.guild.data;

/**
 * Codes and constants relating to guilds.
 */
public interface GuildCodes
{
    /** The message bundle of guild messages. */
    public static final String GUILD_MSGS = "guild";
}
