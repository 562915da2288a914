/*
 * Defines the four guild bags and the trade rules each applies: who may deposit which item groups,
 * whether crowns and withdrawals are allowed, and which warning, prompt and confirmation text a
 * trade shows. The treasury is the special case throughout: it alone holds crowns, blocks removal,
 * prompts before deposits and takes a narrow set of groups. The three storage bags share one
 * behavior and differ only in rankRequired.
 */
package com.garrotia.projectx.guild.data;

import com.google.common.collect.ImmutableSet;
import com.garrotia.config.ConfigManager;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.trade.data.TradeableBag;
import com.garrotia.util.MessageBundle;

import java.util.Set;

public enum GuildBagType
    implements TradeableBag.BagType
{
    TREASURY((byte)4) {
        @Override public boolean canAdd (ConfigManager cfgmgr, PlayerObject player, Item item) {
            // The normal trade check runs first; a guild bond passes even when that check fails,
            // judged by its resolved original config.
            if (super.canAdd(cfgmgr, player, item)) {
                return true;
            }
            // guild bonds may be added to the treasury regardless
            return item.resolveOriginal(cfgmgr) instanceof ItemConfig.GuildBond;
        }
    },
    /**
     * The storage rank values 3, 2 and 1 match the requiredRank of the matching storage entries in
     * GuildLogEntry.Type.
     */
    MEMBER_STORAGE((byte)3),
    VETERAN_STORAGE((byte)2),
    OFFICER_STORAGE((byte)1);

    /** The minimum rank required to access the bag. */
    public final byte rankRequired;

    @Override // from BagType
    public boolean hasCrowns ()
    {
        return (this == TREASURY);
    }

    @Override // from BagType
    public String getColorArg ()
    {
        return (this == TREASURY) ? "Green" : "Red";
    }

    @Override // from BagType
    public boolean canAdd (ConfigManager cfgmgr, PlayerObject player, Item item)
    {
        return player.canTrade(cfgmgr, item);
    }

    @Override // from BagType
    public boolean canRemove ()
    {
        return (this != TREASURY);
    }

    @Override // from BagType
    public String getTradeWarning ()
    {
        switch (this) {
            case TREASURY:
                return MessageBundle.qualify("guild", "m.treasury_warning");
            // All storage bags share one warning; the default branch is reached only by a constant
            // added without a case.
            case MEMBER_STORAGE: case VETERAN_STORAGE: case OFFICER_STORAGE:
                return MessageBundle.qualify("guild", "m.storage_warning");
            default:
                return null;
        }
    }

    @Override // from BagType
    public Set<ItemCodes.Group> getTradeableGroups ()
    {
        return (this == TREASURY) ? TREASURY_GROUPS : GROUPS;
    }

    @Override // from BagType
    public ProjectXPrefs.ConfirmPrompt getTradePrompt ()
    {
        return (this == TREASURY) ? ProjectXPrefs.ConfirmPrompt.DEPOSIT_GUILD_TREASURY : null;
    }

    @Override // from BagType
    public String getTradeMessage ()
    {
        return (this == TREASURY) ?
            MessageBundle.qualify("guild", "m.confirm_deposit_treasury") : null;
    }

    GuildBagType (byte rankRequired)
    {
        this.rankRequired = rankRequired;
    }

    /**
     * These static fields come after the constants, but they are read only by method calls, which
     * run after class initialization has set them.
     */
    protected static final ImmutableSet<ItemCodes.Group> TREASURY_GROUPS = ImmutableSet.of(
        ItemCodes.Group.FURNI, ItemCodes.Group.CRAFT, ItemCodes.Group.GUILD_UPGRADE);

    /**
     * CRAFT and FURNI appear in both sets.
     */
    protected static final ImmutableSet<ItemCodes.Group> GROUPS = ImmutableSet.of(
        ItemCodes.Group.SWORD, ItemCodes.Group.HANDGUN, ItemCodes.Group.BOMB,
        ItemCodes.Group.HELM, ItemCodes.Group.ARMOR, ItemCodes.Group.SHIELD,
        ItemCodes.Group.TRINKET, ItemCodes.Group.COSTUME_HELM, ItemCodes.Group.COSTUME_ARMOR,
        ItemCodes.Group.COSTUME_SHIELD, ItemCodes.Group.CRAFT, ItemCodes.Group.RECIPE,
        ItemCodes.Group.ACCESSORY, ItemCodes.Group.KEY, ItemCodes.Group.TICKET,
        ItemCodes.Group.FURNI);
}
