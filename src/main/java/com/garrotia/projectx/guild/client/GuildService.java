/*
 * Declares the client-side guild calls: member management, the guild log and mail, hall entry and
 * opening, expansions, hall globals, bags, the motto, energy and the console cards. Most methods
 * end with a D or F argument; leaveGuild takes a ConfirmListener instead. Hall-level calls
 * identify the guild by guildId, while member calls use a Name.
 */
package com.garrotia.projectx.guild.client;

import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.projectx.guild.data.GuildBagType;
import com.garrotia.projectx.guild.data.GuildLogEntry;
import com.garrotia.projectx.guild.data.HallExpansion;
import com.garrotia.projectx.guild.data.HallGlobalType;
import com.garrotia.util.Name;

import java.util.Set;

/**
 * Brutha, guild service, dude.
 */
public interface GuildService extends com.garrotia.presents.client.InvocationService<ClientObject>
{
    public void inviteMember (
        Name name, D lcl);
    public void loadGuildMembers (D lcl);
    public void transferOwnership (Name member, D lcl);
    public void loadGuildLog (D lcl);

    public void blockMember (Name name, D lcl);
    public void sendGuildMail (
        Name name, String subject, String message, D lcl);

    public void removeMember (Name name, D lcl);
    public void leaveGuild (ConfirmListener cl);
    /**
     * GuildMemberMenu passes the target's current rank plus or minus one as newRank.
     */
    public void changeMemberRank (final Name mate, final byte newRank, D lcl);

    public void enterHall (int guildId, D lcl);
    public void setHallOpen (int guildId, boolean open, D lcl);
    public void closeHall (int guildId, D lcl);
    public void openHall (int guildId, D lcl);

    public void purchaseExpansion (
        int guildId, HallExpansion expansion, int cost, D lcl);
    public void enableExpansion (
        int guildId, HallExpansion expansion, Set<String> expansionItems,
        F rl);
    public void activateGlobal (
        int guildId, HallGlobalType type, D lcl);
    /**
     * GuildHallGlobalDialog sends the chosen ticket's item name here, for the hall's global type.
     */
    public void installGlobal (
        int guildId, HallGlobalType type, String itemName, D lcl);
    public void subscribeBag (int guildId, GuildBagType type, F rl);
    public void setGuildMotto (int guildId, String newMotto, D lcl);

    /**
     * amount is the crystal field value, which the energy well dialog can only send once the
     * deposit button is enabled at 500 or more.
     */
    public void depositEnergy (int guildId, int amount, D lcl);
    /**
     * No amount is passed; the energy well dialog's button label shows the smaller of 100 and the
     * current energy.
     */
    public void withdrawEnergy (int guildId, D lcl);

    public void addLogEntry (int guildId, 
        long when, int entryId, int memberLevel, GuildLogEntry.Category category, 
        String target, F rl);

    public void claimHallBonus (final int guildId, D lcl);

    /**
     * The guild console's cards: the guild shop, the expansion and hall global purchases, and
     * design mode.
     */
    public void openShop (int guildId, D lcl);
    public void buyExpansions (int guildId, D lcl);
    public void buyHallGlobal (int guildId, HallGlobalType type, D lcl);
    public void enterDesignMode (int guildId, D lcl);
}
