package com.garrotia.projectx.admin.client;

import com.garrotia.config.ConfigReference;
import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.projectx.admin.data.NodeCommand;
import com.garrotia.projectx.data.Achievement;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.admin.data.PartySummary;
import com.garrotia.projectx.uplink.config.GiftConfig;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.util.Name;

import java.util.Set;

/**
 * Remote admin requests are sent to the server. Each method's result or failure comes back through
 * its listener.
 */
public interface AdminService extends com.garrotia.presents.client.InvocationService<ClientObject>
{
    /**
     * Makes a change to a field of a config object.
     */
    void editConfigField (
        ConfigReference<?> config, int targetCnt,
        boolean fieldAction, int fieldIndex,
        D listener);

    /**
     * Reload the specified config.
     */
    void reloadConfig (ConfigReference<?> config, D listener);

    /**
     * Save the specified config to disk.
     */
    void saveConfig (ConfigReference<?> config, D listener);

    /**
     * Delete the specified config from disk.
     */
    void deleteConfig (ConfigReference<?> config, D listener);

    /**
     * Creates a new scene.
     */
    void createScene (TudeySceneModel scene, Set<String> tags,
        DungeonCodes.Difficulty difficulty,
        F listener);

    /**
     * Refresh admin state.
     */
    void refreshAdminState (F listener);

    /**
     * Start a dungeon.
     */
    void startDungeon (String server, boolean stats,
        String elementZone, int portalId, DungeonCodes.Difficulty difficulty, D listener);

    /**
     * Sends a command to a node.
     */
    void sendNodeCommand (NodeCommand command, Object argument,
        F listener);

    /**
     * Sends a system message.
     */
    void sendSystemMessage (int target, String message,
        D listener);

    /**
     * Update a player's stats.
     */
    void updatePlayerStats (String target, boolean isUsername,
        int level, int exp, int gpoints, boolean addToTotalExp,
        String reason, D listener);

    /**
     * Kicks a player.
     */
    void kickPlayer (String username, D listener);

    /**
     * Bans a player.
     */
    void banPlayer (Name username, D listener);

    /**
     * Unbans a player.
     */
    void unbanPlayer (String usernameOrAddress, D listener);

    /**
     * Mutes a player.
     */
    void muteUser (String target, D listener);

    /**
     * Grants items to a player.
     */
    void grantItems (int tmodelId, int playerId, int quantity, D listener);

    /**
     * Locks a party.
     */
    void setPartyLocked (PartySummary.Key partyKey, boolean locked, D listener);

    /**
     * Sets a user flag.
     */
    void setFlag (int flag, boolean value, D listener);

    /**
     * Sets an admin flag.
     */
    void setAdminFlag (int flag, boolean value, D listener);

    /**
     * Fetches a user's info.
     */
    void fetchInfo (int targetId, D listener);

    /**
     * Promotes a user to admin.
     */
    void promoteUser (Name username, D listener);

    /**
     * Demotes a user from admin.
     */
    void demoteUser (Name usernameOrAddress, D listener);

    /**
     * Renames a user.
     */
    void renameUser (Name usernameOrAddress, String newUsername, D listener);

    /**
     * Sets a user's level.
     */
    void setLevel (int targetId, int level, D listener);

    /**
     * Sets a users gem multplier.
     */
    void setMultiplier (int targetId, float multiplier,
        D listener);

    /**
     * Queries a player's level information.
     */
    void queryLevel (int playerId, int itemId, F listener);

    /**
     * Resets a player.
     */
    void resetPlayer (int targetId, D listener);

    /**
     * Sets an admin note on a user.
     */
    void setNote (String targetUsernameOrAddress, String note, D listener);

    /**
     * Sends a broadcast.
     */
    void sendBroadcast (String scene, String message, D listener);

    /**
     * Shuts down a node
     */
    void shutdownNode (String nodeName, D listener);

    /**
     * Transfers ownership.
     */
    void transferOwnership (String username, Name districtName, D listener);

    /**
     * Looks up the given user name or address.
     */
    void lookupByName (String usernameOrAddress, F listener);

    /**
     * Requests that the game server be shut down.
     */
    void requestShutdown (D listener);

    /**
     * Grants achievement progress.
     */
    void grantAchievementProgress (String targetUser, int achievementId,
        String progress, D listener);

    /**
     * Sends a gift.
     */
    void sendGift (
        String targetUser, ConfigReference<GiftConfig> ref, D listener);

    /**
     * Revoke a gift.
     */
    void revokeGift (
        String giftReason, ConfigReference<GiftConfig> ref, D listener);

    /**
     * Unlock an achievement.
     */
    void unlockAchievement (
        String targetUser, Achievement.Type type, D listener);

    /**
     * Disbands a group.
     */
    void disbandGroup (int groupId, D listener);

    /**
     * Sends a message to a group.
     */
    void sendMessageToGroup (int groupId, String message, D listener);

    /**
     * Forcefully logs off a player.
     */
    void forceLogoff (Name targetName, D listener);

    /**
     * Lock an account
     */
    void lockAccount (Name name, D listener);

    /**
     * Requests a game server restart.
     */
    void requestRestart (D listener);

    /**
     * Sets the player exp.
     */
    void setExperience (int playerId, int experience, D listener);

    /**
     * Clears the cache on the given node object.
     *
     * @param nodeName name of the node to use.
     */
    void clearCache (String nodeName, D listener);

    /**
     * Flushes the queue on the given node.
     *
     * @param nodeName name of the node to use.
     */
    void flushQueue (String nodeName, D listener);

    /**
     * Pauses the given node.
     *
     * @param nodeName name of the node to use.
     */
    void pauseNode (String nodeName, D listener);

    /**
     * Resumes any work on a node.
     */
    void resumeNode (String nodeName, D listener);

    /**
     * Sends a node a reset.
     */
    void resetNode (String nodeName, D listener);

    /**
     * Sets a players PvP rank.
     */
    void setRank (int targetId, int rank, D listener);

    /**
     * Reloads the gameserver.
     */
    void requestReload (D listener);

    /**
     * Removes an item from a player.
     */
    void removeItem (int playerId, D listener);

    /**
     * Spawns a monster
     */
    void spawnMonster (int targetId, int monsterId, int count,
        D listener);

    /**
     * Sets the time limit on a dungeon
     */
    void setTimeLimit (int targetCnt, int count, D listener);

    /**
     * Sets the level of the caller's active battle sprite.
     */
    void setSpriteLevel (int level, D listener);
}
