package com.garrotia.projectx.guild.data;

import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.client.InvocationService.ConfirmListener;
import com.garrotia.presents.client.InvocationService.ResultListener;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.guild.client.GuildService;
import com.garrotia.util.Name;

import java.util.Set;

/**
 * Client-side proxy for GuildService. Each call is packed into an array of arguments and sent
 * under its method id.
 */
public class GuildMarshaller extends InvocationMarshaller<ClientObject>
    implements GuildService
{
    /** The method id used to dispatch {@link #expandHall} requests. */
    public static final int EXPAND_HALL = 1;

    // from interface GuildService
    public final void expandHall (int arg1, HallExpansion arg2, int arg3, ConfirmListener arg4)
    {
        // The caller's listener is wrapped in a marshaller so the response can be routed back to
        // it.
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = arg4;
        // Primitive arguments are boxed, and the array must follow the parameter order, with the
        // listener always last.
        sendRequest(EXPAND_HALL, new Object[] { Integer.valueOf(arg1), arg2, Integer.valueOf(arg3), listener4 });
    }

    /** The method id used to dispatch {@link #disbandGuild} requests. */
    public static final int DISBAND_GUILD = 2;

    // from interface GuildService
    public final void disbandGuild (ConfirmListener arg1)
    {
        ConfirmMarshaller listener1 = new ConfirmMarshaller();
        listener1.listener = arg1;
        // The only argument here is the listener.
        sendRequest(DISBAND_GUILD, new Object[] { listener1 });
    }

    /** The method id used to dispatch {@link #setMemberRank} requests. */
    public static final int SET_MEMBER_RANK = 3;

    // from interface GuildService
    public final void setMemberRank (Name arg1, byte arg2, ConfirmListener arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        // The rank is boxed as a Byte, so the receiving side must read a byte rather than an int.
        sendRequest(SET_MEMBER_RANK, new Object[] { arg1, Byte.valueOf(arg2), listener3 });
    }

    /** The method id used to dispatch {@link #removeMember} requests. */
    public static final int REMOVE_MEMBER = 4;

    // from interface GuildService
    public final void removeMember (Name arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(REMOVE_MEMBER, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #addEnergy} requests. */
    public static final int ADD_ENERGY = 5;

    // from interface GuildService
    public final void addEnergy (int arg1, int arg2, ConfirmListener arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(ADD_ENERGY, new Object[] { Integer.valueOf(arg1), Integer.valueOf(arg2), listener3 });
    }

    /** The method id used to dispatch {@link #payUpkeep} requests. */
    public static final int PAY_UPKEEP = 6;

    // from interface GuildService
    public final void payUpkeep (int arg1, ConfirmListener arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(PAY_UPKEEP, new Object[] { Integer.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #inviteMember} requests. */
    public static final int INVITE_MEMBER = 7;

    // from interface GuildService
    public final void inviteMember (Name arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(INVITE_MEMBER, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #promoteMember} requests. */
    public static final int PROMOTE_MEMBER = 8;

    // from interface GuildService
    public final void promoteMember (Name arg1, ConfirmListener arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(PROMOTE_MEMBER, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #fetchBagItems} requests. */
    public static final int FETCH_BAG_ITEMS = 9;

    // from interface GuildService
    public final void fetchBagItems (int arg1, GuildBagType arg2, ResultListener arg3)
    {
        // Result calls use a ResultMarshaller instead of a ConfirmMarshaller, because they return
        // a value and not just success or failure.
        ResultMarshaller listener3 = new ResultMarshaller();
        listener3.listener = arg3;
        sendRequest(FETCH_BAG_ITEMS, new Object[] { Integer.valueOf(arg1), arg2, listener3 });
    }

    /** The method id used to dispatch {@link #sendGuildMessage} requests. */
    public static final int SEND_GUILD_MESSAGE = 10;

    // from interface GuildService
    public final void sendGuildMessage (Name arg1, String arg2, String arg3, ConfirmListener arg4)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = arg4;
        sendRequest(SEND_GUILD_MESSAGE, new Object[] { arg1, arg2, arg3, listener4 });
    }

    /** The method id used to dispatch {@link #leaveGuild} requests. */
    public static final int LEAVE_GUILD = 11;

    // from interface GuildService
    public final void leaveGuild (ConfirmListener arg1)
    {
        ConfirmMarshaller listener1 = new ConfirmMarshaller();
        listener1.listener = arg1;
        sendRequest(LEAVE_GUILD, new Object[] { listener1 });
    }

    /** The method id used to dispatch {@link #fetchLogPage} requests. */
    public static final int FETCH_LOG_PAGE = 12;

    // from interface GuildService
    public final void fetchLogPage (
        int arg1, long arg2, int arg3, int arg4, GuildLogEntry.Category arg5, String arg6,
        ResultListener arg7)
    {
        ResultMarshaller listener7 = new ResultMarshaller();
        listener7.listener = arg7;
        // The long argument is boxed as a Long and must stay in the second position.
        sendRequest(FETCH_LOG_PAGE, new Object[] {
            Integer.valueOf(arg1), Long.valueOf(arg2), Integer.valueOf(arg3), Integer.valueOf(arg4),
            arg5, arg6, listener7});
    }

    /** The method id used to dispatch {@link #removeExpansion} requests. */
    public static final int REMOVE_EXPANSION = 13;

    // from interface GuildService
    public final void removeExpansion (int arg1, ConfirmListener arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(REMOVE_EXPANSION, new Object[] { Integer.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #getExpansionStatus} requests. */
    public static final int GET_EXPANSION_STATUS = 14;

    // from interface GuildService
    public final void getExpansionStatus (int arg1, HallExpansion arg2, Set<String> arg3, ResultListener arg4)
    {
        ResultMarshaller listener4 = new ResultMarshaller();
        listener4.listener = arg4;
        // The set is passed as it is, without copying or boxing.
        sendRequest(GET_EXPANSION_STATUS, new Object[] { Integer.valueOf(arg1), arg2, arg3, listener4 });
    }

    /** The method id used to dispatch {@link #changeRank} requests. */
    public static final int CHANGE_RANK = 15;

    // from interface GuildService
    public final void changeRank (Name arg1, ConfirmListener arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(CHANGE_RANK, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #setGlobalValue} requests. */
    public static final int SET_GLOBAL_VALUE = 16;

    // from interface GuildService
    public final void setGlobalValue (
        int arg1, HallGlobalType arg2, String arg3, ConfirmListener arg4)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = arg4;
        sendRequest(SET_GLOBAL_VALUE, new Object[] { Integer.valueOf(arg1), arg2, arg3, listener4 });
    }

    /** The method id used to dispatch {@link #setFlag} requests. */
    public static final int SET_FLAG = 17;

    // from interface GuildService
    public final void setFlag (int arg1, boolean arg2, ConfirmListener arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        // The flag is boxed as a Boolean.
        sendRequest(SET_FLAG, new Object[] { Integer.valueOf(arg1), Boolean.valueOf(arg2), listener3 });
    }

    /** The method id used to dispatch {@link #setRoomName} requests. */
    public static final int SET_ROOM_NAME = 18;

    // from interface GuildService
    public final void setRoomName (int arg1, String arg2, ConfirmListener arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(SET_ROOM_NAME, new Object[] { Integer.valueOf(arg1), arg2, listener3 });
    }

    /** The method id used to dispatch {@link #cancelUpgrade} requests. */
    public static final int CANCEL_UPGRADE = 19;

    // from interface GuildService
    public final void cancelUpgrade (int arg1, ConfirmListener arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(CANCEL_UPGRADE, new Object[] { Integer.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #resetGlobal} requests. */
    public static final int RESET_GLOBAL = 20;

    // from interface GuildService
    public final void resetGlobal (int arg1, HallGlobalType arg2, ConfirmListener arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(RESET_GLOBAL, new Object[] { Integer.valueOf(arg1), arg2, listener3 });
    }

    /** The method id used to dispatch {@link #claimReward} requests. */
    public static final int CLAIM_REWARD = 21;

    // from interface GuildService
    public final void claimReward (int arg1, ConfirmListener arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(CLAIM_REWARD, new Object[] { Integer.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #deleteLogEntry} requests. */
    public static final int DELETE_LOG_ENTRY = 22;

    // from interface GuildService
    public final void deleteLogEntry (int arg1, ConfirmListener arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(DELETE_LOG_ENTRY, new Object[] { Integer.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #claimHallBonus} requests. */
    public static final int CLAIM_HALL_BONUS = 23;

    // from interface GuildService
    public final void claimHallBonus (int arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(CLAIM_HALL_BONUS, new Object[] { Integer.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #loadGuildMembers} requests. */
    public static final int LOAD_GUILD_MEMBERS = 24;

    // from interface GuildService
    public final void loadGuildMembers (D arg1)
    {
        ConfirmMarshaller listener1 = new ConfirmMarshaller();
        listener1.listener = arg1;
        sendRequest(LOAD_GUILD_MEMBERS, new Object[] { listener1 });
    }

    /** The method id used to dispatch {@link #transferOwnership} requests. */
    public static final int TRANSFER_OWNERSHIP = 25;

    // from interface GuildService
    public final void transferOwnership (Name arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(TRANSFER_OWNERSHIP, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #loadGuildLog} requests. */
    public static final int LOAD_GUILD_LOG = 26;

    // from interface GuildService
    public final void loadGuildLog (D arg1)
    {
        ConfirmMarshaller listener1 = new ConfirmMarshaller();
        listener1.listener = arg1;
        sendRequest(LOAD_GUILD_LOG, new Object[] { listener1 });
    }

    /** The method id used to dispatch {@link #blockMember} requests. */
    public static final int BLOCK_MEMBER = 27;

    // from interface GuildService
    public final void blockMember (Name arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(BLOCK_MEMBER, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #sendGuildMail} requests. */
    public static final int SEND_GUILD_MAIL = 28;

    // from interface GuildService
    public final void sendGuildMail (Name arg1, String arg2, String arg3, D arg4)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = arg4;
        sendRequest(SEND_GUILD_MAIL, new Object[] { arg1, arg2, arg3, listener4 });
    }

    /** The method id used to dispatch {@link #changeMemberRank} requests. */
    public static final int CHANGE_MEMBER_RANK = 29;

    // from interface GuildService
    public final void changeMemberRank (Name arg1, byte arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(CHANGE_MEMBER_RANK, new Object[] { arg1, Byte.valueOf(arg2), listener3 });
    }

    /** The method id used to dispatch {@link #enterHall} requests. */
    public static final int ENTER_HALL = 30;

    // from interface GuildService
    public final void enterHall (int arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(ENTER_HALL, new Object[] { Integer.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #setHallOpen} requests. */
    public static final int SET_HALL_OPEN = 31;

    // from interface GuildService
    public final void setHallOpen (int arg1, boolean arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(SET_HALL_OPEN, new Object[] { Integer.valueOf(arg1), Boolean.valueOf(arg2), listener3 });
    }

    /** The method id used to dispatch {@link #closeHall} requests. */
    public static final int CLOSE_HALL = 32;

    // from interface GuildService
    public final void closeHall (int arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(CLOSE_HALL, new Object[] { Integer.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #openHall} requests. */
    public static final int OPEN_HALL = 33;

    // from interface GuildService
    public final void openHall (int arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(OPEN_HALL, new Object[] { Integer.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #purchaseExpansion} requests. */
    public static final int PURCHASE_EXPANSION = 34;

    // from interface GuildService
    public final void purchaseExpansion (int arg1, HallExpansion arg2, int arg3, D arg4)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = arg4;
        sendRequest(PURCHASE_EXPANSION, new Object[] { Integer.valueOf(arg1), arg2, Integer.valueOf(arg3), listener4 });
    }

    /** The method id used to dispatch {@link #enableExpansion} requests. */
    public static final int ENABLE_EXPANSION = 35;

    // from interface GuildService
    public final void enableExpansion (int arg1, HallExpansion arg2, Set<String> arg3, F arg4)
    {
        ResultMarshaller listener4 = new ResultMarshaller();
        listener4.listener = arg4;
        sendRequest(ENABLE_EXPANSION, new Object[] { Integer.valueOf(arg1), arg2, arg3, listener4 });
    }

    /** The method id used to dispatch {@link #activateGlobal} requests. */
    public static final int ACTIVATE_GLOBAL = 36;

    // from interface GuildService
    public final void activateGlobal (int arg1, HallGlobalType arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(ACTIVATE_GLOBAL, new Object[] { Integer.valueOf(arg1), arg2, listener3 });
    }

    /** The method id used to dispatch {@link #installGlobal} requests. */
    public static final int INSTALL_GLOBAL = 37;

    // from interface GuildService
    public final void installGlobal (int arg1, HallGlobalType arg2, String arg3, D arg4)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = arg4;
        sendRequest(INSTALL_GLOBAL, new Object[] { Integer.valueOf(arg1), arg2, arg3, listener4 });
    }

    /** The method id used to dispatch {@link #subscribeBag} requests. */
    public static final int SUBSCRIBE_BAG = 38;

    // from interface GuildService
    public final void subscribeBag (int arg1, GuildBagType arg2, F arg3)
    {
        ResultMarshaller listener3 = new ResultMarshaller();
        listener3.listener = arg3;
        sendRequest(SUBSCRIBE_BAG, new Object[] { Integer.valueOf(arg1), arg2, listener3 });
    }

    /** The method id used to dispatch {@link #setGuildMotto} requests. */
    public static final int SET_GUILD_MOTTO = 39;

    // from interface GuildService
    public final void setGuildMotto (int arg1, String arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(SET_GUILD_MOTTO, new Object[] { Integer.valueOf(arg1), arg2, listener3 });
    }

    /** The method id used to dispatch {@link #depositEnergy} requests. */
    public static final int DEPOSIT_ENERGY = 40;

    // from interface GuildService
    public final void depositEnergy (int arg1, int arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(DEPOSIT_ENERGY, new Object[] { Integer.valueOf(arg1), Integer.valueOf(arg2), listener3 });
    }

    /** The method id used to dispatch {@link #withdrawEnergy} requests. */
    public static final int WITHDRAW_ENERGY = 41;

    // from interface GuildService
    public final void withdrawEnergy (int arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(WITHDRAW_ENERGY, new Object[] { Integer.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #addLogEntry} requests. */
    public static final int ADD_LOG_ENTRY = 42;

    // from interface GuildService
    public final void addLogEntry (int arg1, long arg2, int arg3, int arg4, GuildLogEntry.Category arg5, String arg6, F arg7)
    {
        ResultMarshaller listener7 = new ResultMarshaller();
        listener7.listener = arg7;
        sendRequest(ADD_LOG_ENTRY, new Object[] { Integer.valueOf(arg1), Long.valueOf(arg2), Integer.valueOf(arg3), Integer.valueOf(arg4), arg5, arg6, listener7 });
    }

    /** The method id used to dispatch {@link #openShop} requests. */
    public static final int OPEN_SHOP = 43;

    // from interface GuildService
    public final void openShop (int arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(OPEN_SHOP, new Object[] { Integer.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #buyExpansions} requests. */
    public static final int BUY_EXPANSIONS = 44;

    // from interface GuildService
    public final void buyExpansions (int arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(BUY_EXPANSIONS, new Object[] { Integer.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #buyHallGlobal} requests. */
    public static final int BUY_HALL_GLOBAL = 45;

    // from interface GuildService
    public final void buyHallGlobal (int arg1, HallGlobalType arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(BUY_HALL_GLOBAL, new Object[] { Integer.valueOf(arg1), arg2, listener3 });
    }

    /** The method id used to dispatch {@link #enterDesignMode} requests. */
    public static final int ENTER_DESIGN_MODE = 46;

    // from interface GuildService
    public final void enterDesignMode (int arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(ENTER_DESIGN_MODE, new Object[] { Integer.valueOf(arg1), listener2 });
    }
}
