package com.garrotia.projectx.admin.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.admin.client.AdminService;
import com.garrotia.projectx.data.Achievement;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.uplink.config.GiftConfig;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.util.Name;

import java.util.Set;

/**
 * Provides the implementation of the {@link AdminService} interface
 * that marshalls the arguments and delivers the request to the provider
 * on the server. Also provides an implementation of the response listener
 * that will unmarshall the result data and deliver it back to the caller.
 */
public class ProjectXAdminMarshaller extends InvocationMarshaller<ClientObject>
    implements AdminService
{
    /** The method id used to dispatch {@link #sendMessageToGroup}
     * requests. */
    public static final int SEND_MESSAGE_TO_GROUP = 1;

    // from interface AdminService
    public final void sendMessageToGroup (int arg1, String arg2, D arg3)
    {
        // Every request follows the same shape. The caller's listener is wrapped in a marshaller,
        // the wrapper goes last in the argument array, and the array is sent under the method id
        // above. The ids and the argument order must match what the receiving side expects.
        // Renumbering an id or reordering arguments would send a request to the wrong handler or
        // unpack it wrongly.
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        // Primitive arguments are boxed explicitly because the argument array holds only objects.
        sendRequest(SEND_MESSAGE_TO_GROUP, new Object[] {
            Integer.valueOf(arg1), arg2, listener3
        });
    }

    /** The method id used to dispatch {@link #resetNode} requests. */
    public static final int RESET_NODE = 2;

    // from interface AdminService
    public final void resetNode (String arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        // Methods that only need success or failure wrap their listener in a ConfirmMarshaller.
        sendRequest(RESET_NODE, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #clearCache} requests. */
    public static final int CLEAR_CACHE = 3;

    // from interface AdminService
    public final void clearCache (String arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(CLEAR_CACHE, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #kickPlayer} requests. */
    public static final int KICK_PLAYER = 4;

    // from interface AdminService
    public final void kickPlayer (String arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(KICK_PLAYER, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #disbandGroup} requests. */
    public static final int DISBAND_GROUP = 5;

    // from interface AdminService
    public final void disbandGroup (int arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(DISBAND_GROUP, new Object[] {
            Integer.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #flushQueue} requests. */
    public static final int FLUSH_QUEUE = 6;

    // from interface AdminService
    public final void flushQueue (String arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(FLUSH_QUEUE, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #editConfigField} requests. */
    public static final int EDIT_CONFIG_FIELD = 7;

    // from interface AdminService
    public final void editConfigField (ConfigReference<?> arg1, int arg2, boolean arg3, int arg4, D arg5)
    {
        ConfirmMarshaller listener5 = new ConfirmMarshaller();
        listener5.Vx = arg5;
        // The boxed values keep the interface parameter order: reference, int, boolean, int.
        sendRequest(EDIT_CONFIG_FIELD, new Object[] {
            arg1, Integer.valueOf(arg2), Boolean.valueOf(arg3), Integer.valueOf(arg4), listener5
        });
    }

    /** The method id used to dispatch {@link #reloadConfig} requests. */
    public static final int RELOAD_CONFIG = 8;

    // from interface AdminService
    public final void reloadConfig (ConfigReference<?> arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(RELOAD_CONFIG, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #deleteConfig} requests. */
    public static final int DELETE_CONFIG = 9;

    // from interface AdminService
    public final void deleteConfig (ConfigReference<?> arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(DELETE_CONFIG, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #renameUser} requests. */
    public static final int RENAME_USER = 10;

    // from interface AdminService
    public final void renameUser (Name arg1, String arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(RENAME_USER, new Object[] { arg1, arg2, listener3 });
    }

    /** The method id used to dispatch {@link #requestRestart} requests. */
    public static final int REQUEST_RESTART = 11;

    // from interface AdminService
    public final void requestRestart (D arg1)
    {
        ConfirmMarshaller listener1 = new ConfirmMarshaller();
        listener1.Vx = arg1;
        // With no arguments to send, the array holds only the listener.
        sendRequest(REQUEST_RESTART, new Object[] { listener1 });
    }

    /** The method id used to dispatch {@link #forceLogoff} requests. */
    public static final int FORCE_LOGOFF = 12;

    // from interface AdminService
    public final void forceLogoff (Name arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(FORCE_LOGOFF, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #lockAccount} requests. */
    public static final int LOCK_ACCOUNT = 13;

    // from interface AdminService
    public final void lockAccount (Name arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(LOCK_ACCOUNT, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #refreshAdminState} requests. */
    public static final int REFRESH_ADMIN_STATE = 14;

    // from interface AdminService
    public final void refreshAdminState (F arg1)
    {
        // Methods that return a value wrap their listener in a ResultMarshaller instead of a
        // ConfirmMarshaller.
        ResultMarshaller listener1 = new ResultMarshaller();
        listener1.Vx = arg1;
        sendRequest(REFRESH_ADMIN_STATE, new Object[] { listener1 });
    }

    /** The method id used to dispatch {@link #requestReload} requests. */
    public static final int REQUEST_RELOAD = 15;

    // from interface AdminService
    public final void requestReload (D arg1)
    {
        ConfirmMarshaller listener1 = new ConfirmMarshaller();
        listener1.Vx = arg1;
        sendRequest(REQUEST_RELOAD, new Object[] { listener1 });
    }

    /** The method id used to dispatch {@link #transferOwnership} requests. */
    public static final int TRANSFER_OWNERSHIP = 16;

    // from interface AdminService
    public final void transferOwnership (String arg1, Name arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(TRANSFER_OWNERSHIP, new Object[] { arg1, arg2, listener3 });
    }

    /** The method id used to dispatch {@link #fetchInfo} requests. */
    public static final int FETCH_INFO = 17;

    // from interface AdminService
    public final void fetchInfo (int arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        // The int argument is boxed ahead of the listener, like the other int-keyed requests.
        sendRequest(FETCH_INFO, new Object[] { Integer.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #sendGift} requests. */
    public static final int SEND_GIFT = 18;

    // from interface AdminService
    public final void sendGift (String arg1, ConfigReference<GiftConfig> arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(SEND_GIFT, new Object[] { arg1, arg2, listener3 });
    }

    /** The method id used to dispatch {@link #grantAchievementProgress} requests. */
    public static final int GRANT_ACHIEVEMENT_PROGRESS = 19;

    // from interface AdminService
    public final void grantAchievementProgress (String arg1, int arg2, String arg3, D arg4)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.Vx = arg4;
        sendRequest(GRANT_ACHIEVEMENT_PROGRESS, new Object[] {
            arg1, Integer.valueOf(arg2), arg3, listener4
        });
    }

    /** The method id used to dispatch {@link #lookupByName} requests. */
    public static final int LOOKUP_BY_NAME = 20;

    // from interface AdminService
    public final void lookupByName (String arg1, F arg2)
    {
        ResultMarshaller listener2 = new ResultMarshaller();
        listener2.Vx = arg2;
        // The result comes back through the ResultMarshaller wrapper.
        sendRequest(LOOKUP_BY_NAME, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #promoteUser} requests. */
    public static final int PROMOTE_USER = 21;

    // from interface AdminService
    public final void promoteUser (Name arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(PROMOTE_USER, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #sendBroadcast} requests. */
    public static final int SEND_BROADCAST = 22;

    // from interface AdminService
    public final void sendBroadcast (String arg1, String arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(SEND_BROADCAST, new Object[] { arg1, arg2, listener3 });
    }

    /** The method id used to dispatch {@link #queryLevel} requests. */
    public static final int QUERY_LEVEL = 23;

    // from interface AdminService
    public final void queryLevel (int arg1, int arg2, F arg3)
    {
        ResultMarshaller listener3 = new ResultMarshaller();
        listener3.Vx = arg3;
        sendRequest(QUERY_LEVEL, new Object[] {
            Integer.valueOf(arg1), Integer.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #setRank} requests. */
    public static final int SET_RANK = 24;

    // from interface AdminService
    public final void setRank (int arg1, int arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(SET_RANK, new Object[] {
            Integer.valueOf(arg1), Integer.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #setPartyLocked} requests. */
    public static final int SET_PARTY_LOCKED = 25;

    // from interface AdminService
    public final void setPartyLocked (PartySummary.Key arg1, boolean arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        // The party is addressed by its PartyKey, which is the same key the party summaries use.
        sendRequest(SET_PARTY_LOCKED, new Object[] { arg1, Boolean.valueOf(arg2), listener3 });
    }

    /** The method id used to dispatch {@link #banPlayer} requests. */
    public static final int BAN_PLAYER = 26;

    // from interface AdminService
    public final void banPlayer (Name arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(BAN_PLAYER, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #muteUser} requests. */
    public static final int MUTE_USER = 27;

    // from interface AdminService
    public final void muteUser (String arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(MUTE_USER, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #grantItems} requests. */
    public static final int GRANT_ITEMS = 28;

    // from interface AdminService
    public final void grantItems (int arg1, int arg2, int arg3, D arg4)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.Vx = arg4;
        sendRequest(GRANT_ITEMS, new Object[] {
            Integer.valueOf(arg1), Integer.valueOf(arg2), Integer.valueOf(arg3), listener4
        });
    }

    /** The method id used to dispatch {@link #unbanPlayer} requests. */
    public static final int UNBAN_PLAYER = 29;

    // from interface AdminService
    public final void unbanPlayer (String arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(UNBAN_PLAYER, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #shutdownNode} requests. */
    public static final int SHUTDOWN_NODE = 30;

    // from interface AdminService
    public final void shutdownNode (String arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(SHUTDOWN_NODE, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #resumeNode} requests. */
    public static final int RESUME_NODE = 31;

    // from interface AdminService
    public final void resumeNode (String arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(RESUME_NODE, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #setNote} requests. */
    public static final int SET_NOTE = 32;

    // from interface AdminService
    public final void setNote (String arg1, String arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(SET_NOTE, new Object[] { arg1, arg2, listener3 });
    }

    /** The method id used to dispatch {@link #revokeGift} requests. */
    public static final int REVOKE_GIFT = 33;

    // from interface AdminService
    public final void revokeGift (String arg1, ConfigReference<GiftConfig> arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(REVOKE_GIFT, new Object[] { arg1, arg2, listener3 });
    }

    /** The method id used to dispatch {@link #sendNodeCommand} requests. */
    public static final int SEND_NODE_COMMAND = 34;

    // from interface AdminService
    public final void sendNodeCommand (NodeCommand arg1, Object arg2, F arg3)
    {
        ResultMarshaller listener3 = new ResultMarshaller();
        listener3.Vx = arg3;
        // The second slot carries arg2 as the caller passes it. The slot is
        // kept so the array length and position of the listener stay the same.
        sendRequest(SEND_NODE_COMMAND, new Object[] { arg1, arg2, listener3 });
    }

    /** The method id used to dispatch {@link #updatePlayerStats} requests. */
    public static final int UPDATE_PLAYER_STATS = 35;

    // from interface AdminService
    public final void updatePlayerStats (String arg1, boolean arg2, int arg3, int arg4, int arg5,
                                                          boolean arg6, String arg7, D arg8)
    {
        ConfirmMarshaller listener8 = new ConfirmMarshaller();
        listener8.Vx = arg8;
        // Eight slots in parameter order. The booleans and ints are boxed, and the strings and
        // listener are passed as they are.
        sendRequest(UPDATE_PLAYER_STATS, new Object[] {
            arg1, Boolean.valueOf(arg2), Integer.valueOf(arg3), Integer.valueOf(arg4),
            Integer.valueOf(arg5), Boolean.valueOf(arg6), arg7, listener8
        });
    }

    /** The method id used to dispatch {@link #sendSystemMessage} requests. */
    public static final int SEND_SYSTEM_MESSAGE = 36;

    // from interface AdminService
    public final void sendSystemMessage (int arg1, String arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(SEND_SYSTEM_MESSAGE, new Object[] {
            Integer.valueOf(arg1), arg2, listener3
        });
    }

    /** The method id used to dispatch {@link #resetPlayer} requests. */
    public static final int RESET_PLAYER = 37;

    // from interface AdminService
    public final void resetPlayer (int arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(RESET_PLAYER, new Object[] { Integer.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #setFlag} requests. */
    public static final int SET_FLAG = 38;

    // from interface AdminService
    public final void setFlag (int arg1, boolean arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(SET_FLAG, new Object[] {
            Integer.valueOf(arg1), Boolean.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #setMultiplier} requests. */
    public static final int SET_MULTIPLIER = 39;

    // from interface AdminService
    public final void setMultiplier (int arg1, float arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        // The float is boxed as a Float, so it keeps its fractional part when sent.
        sendRequest(SET_MULTIPLIER, new Object[] {
            Integer.valueOf(arg1), Float.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #setLevel} requests. */
    public static final int SET_LEVEL = 40;

    // from interface AdminService
    public final void setLevel (int arg1, int arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(SET_LEVEL, new Object[] {
            Integer.valueOf(arg1), Integer.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #setAdminFlag} requests. */
    public static final int SET_ADMIN_FLAG = 41;

    // from interface AdminService
    public final void setAdminFlag (int arg1, boolean arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(SET_ADMIN_FLAG, new Object[] {
            Integer.valueOf(arg1), Boolean.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #setExperience} requests. */
    public static final int SET_EXPERIENCE = 42;

    // from interface AdminService
    public final void setExperience (int arg1, int arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(SET_EXPERIENCE, new Object[] {
            Integer.valueOf(arg1), Integer.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #removeItem} requests. */
    public static final int REMOVE_ITEM = 43;

    // from interface AdminService
    public final void removeItem (int arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(REMOVE_ITEM, new Object[] { Integer.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #spawnMonster} requests. */
    public static final int SPAWN_MONSTER = 44;

    // from interface AdminService
    public final void spawnMonster (int arg1, int arg2, int arg3, D arg4)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.Vx = arg4;
        sendRequest(SPAWN_MONSTER, new Object[] {
            Integer.valueOf(arg1), Integer.valueOf(arg2), Integer.valueOf(arg3), listener4
        });
    }

    /** The method id used to dispatch {@link #setTimeLimit} requests. */
    public static final int SET_TIME_LIMIT = 45;

    // from interface AdminService
    public final void setTimeLimit (int arg1, int arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(SET_TIME_LIMIT, new Object[] {
            Integer.valueOf(arg1), Integer.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #saveConfig} requests. */
    public static final int SAVE_CONFIG = 46;

    // from interface AdminService
    public final void saveConfig (ConfigReference<?> arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(SAVE_CONFIG, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #requestShutdown} requests. */
    public static final int REQUEST_SHUTDOWN = 47;

    // from interface AdminService
    public final void requestShutdown (D arg1)
    {
        ConfirmMarshaller listener1 = new ConfirmMarshaller();
        listener1.Vx = arg1;
        sendRequest(REQUEST_SHUTDOWN, new Object[] { listener1 });
    }

    /** The method id used to dispatch {@link #demoteUser} requests. */
    public static final int DEMOTE_USER = 48;

    // from interface AdminService
    public final void demoteUser (Name arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(DEMOTE_USER, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #startDungeon} requests. */
    public static final int START_DUNGEON = 49;

    // from interface AdminService
    public final void startDungeon (String arg1, boolean arg2, String arg3, int arg4,
                                    DungeonCodes.Difficulty arg5, D arg6)
    {
        ConfirmMarshaller listener6 = new ConfirmMarshaller();
        listener6.Vx = arg6;
        // The difficulty enum is sent as it is, in fifth position, before the listener.
        sendRequest(START_DUNGEON, new Object[] {
            arg1, Boolean.valueOf(arg2), arg3, Integer.valueOf(arg4), arg5, listener6
        });
    }

    /** The method id used to dispatch {@link #createScene} requests. */
    public static final int CREATE_SCENE = 50;

    // from interface AdminService
    public final void createScene (TudeySceneModel arg1, Set<String> arg2,
                                   DungeonCodes.Difficulty arg3, F arg4)
    {
        ResultMarshaller listener4 = new ResultMarshaller();
        listener4.Vx = arg4;
        // The scene model and the set are passed as given, and a result is expected back.
        sendRequest(CREATE_SCENE, new Object[] { arg1, arg2, arg3, listener4 });
    }

    /** The method id used to dispatch {@link #pauseNode} requests. */
    public static final int PAUSE_NODE = 51;

    // from interface AdminService
    public final void pauseNode (String arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(PAUSE_NODE, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #unlockAchievement} requests. */
    public static final int UNLOCK_ACHIEVEMENT = 52;

    // from interface AdminService
    public final void unlockAchievement (String arg1, Achievement.Type arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.Vx = arg3;
        // The achievement type is sent as the enum value itself.
        sendRequest(UNLOCK_ACHIEVEMENT, new Object[] { arg1, arg2, listener3 });
    }

    /** The method id used to dispatch {@link #setSpriteLevel} requests. */
    public static final int SET_SPRITE_LEVEL = 53;

    // from interface AdminService
    public final void setSpriteLevel (int arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(SET_SPRITE_LEVEL, new Object[] { Integer.valueOf(arg1), listener2 });
    }
}
