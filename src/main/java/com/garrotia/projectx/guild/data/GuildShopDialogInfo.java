package com.garrotia.projectx.guild.data;

import com.garrotia.projectx.shop.data.ShopDialogInfo;

/**
 * The shop of a guild hall, which sells to the guild's treasury.
 */
public class GuildShopDialogInfo extends ShopDialogInfo
{
    /** The id of the guild. */
    public int guildId;
}
