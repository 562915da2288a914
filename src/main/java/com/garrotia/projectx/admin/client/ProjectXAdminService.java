package com.garrotia.projectx.admin.client;

import com.garrotia.config.ConfigReference;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.util.Name;

/**
 * Defines client to server methods accessible to ProjectX administrators.
 */
public interface ProjectXAdminService extends InvocationService
{
    /**
     * Requests that the named item be created.
     */
    void createItem (ConfigReference<?> model, int count, int level,
                     ConfirmListener listener);

    /**
     * Requests that the named actor be spawned near the player's character.
     */
    void spawnActor (ConfigReference<?> actorConfig, ConfirmListener listener);

    /**
     * Requests that the named effect be fired near the player's character.
     */
    void fireEffect (ConfigReference<?> effectConfig, ConfirmListener listener);

    /**
     * Tests compilation of the specified edited scene.
     */
    void testScene (TudeySceneModel model, ResultListener listener);

    /**
     * Gets the prototypes, the prefab sets to which they are mapped and all of their prefabs.
     */
    void getPrefabInfo (ResultListener listener);

    /**
     * Adds the specified prefab to the specified prototype.
     */
    void testPrefab (String proto, String fab, int depth, ConfirmListener listener);

    /**
     * Requests a server cleanup.
     */
    void gc (ConfirmListener listener);

    /**
     * Immediately schedules a peer-wide reboot.
     */
    void scheduleReboot (int delay, String rebootMsg, ConfirmListener listener);

    /**
     * Schedules a peer shutdown (or reboot if {@code restart}) for a future time.
     */
    void schedulePeerShutdown (
        String nodeName, boolean restart, int hours, int minutes, int seconds, String message,
        ConfirmListener listener);

    /**
     * Cancels the reboot for the given nodename.
     */
    void cancelPeerShutdown (String nodeName, ConfirmListener listener);

    /**
     * Requests to move to a particular player.
     */
    void moveToPlayer (Name occupant, ConfirmListener listener);

    /**
     * Requests to move to a particular zone.
     */
    void moveToZone (String name, ConfirmListener listener);

    /**
     * Requests to move to a particular scene.
     */
    void moveToScene (String name, ConfirmListener listener);

    /**
     * Requests to move to a particular scene instance.
     */
    void moveToSceneInstance (int sceneId, int groupId, int instanceId, ConfirmListener listener);

    /**
     * Requests to move to a particular party.
     */
    void moveToParty (String partyId, int sceneId, boolean portal, ConfirmListener listener);

    /**
     * Sets or clears the specified player flag.
     */
    void setFlag (int flag, boolean set, ConfirmListener listener);

    /**
     * Sets or clears the specified progress flag.
     */
    void setProgressFlag (int flag, boolean set, ConfirmListener listener);

    /**
     * Grants crowns to the calling player.
     */
    void grantCrowns (int crowns, ConfirmListener listener);

    /**
     * Requests that the named player be kicked.
     */
    void kickPlayer (Name occupant, ConfirmListener listener);

    /**
     * Requests that the named player be summoned to us.
     */
    void summonPlayer (Name occupant, ConfirmListener listener);

    /**
     * Recharges the player's health, mana, etc.
     */
    void rechargePlayer (Name occupant, ConfirmListener listener);

    /**
     * Drains the player's health, mana, etc.
     */
    void drainPlayer (Name occupant, ConfirmListener listener);

    /**
     * Sets the player class or skill level of the calling player.
     */
    void setLevel (int classId, int level, ConfirmListener listener);

    /**
     * Sets the player class or skill heat of the calling player.
     */
    void setHeat (int classId, int heat, ConfirmListener listener);

    /**
     * Clears the variants of the specified class.
     */
    void clearVariants (int classId, ConfirmListener listener);

    /**
     * Adds the mentioned variant to the specified class.
     */
    void addVariant (int classId, String variantId, ConfirmListener listener);

    /**
     * Registers the named recipe to the calling player.
     */
    void registerRecipe (String switchId, ConfirmListener listener);

    /**
     * Crafts the named recipe.
     */
    void craftRecipe (String switchId, ConfirmListener listener);

    /**
     * Sets the current dungeon depth.
     */
    void setDepth (int depth, ConfirmListener listener);

    /**
     * Sets the player's free tile respec tokens for a specific class.
     */
    void setLevelTokens (int playerClass, int skillTokens, ConfirmListener listener);

    /**
     * Broadcast a chat message on behalf of a specific language message.
     */
    void languageBroadcast (String languagePrefix, String message, ConfirmListener listener);

    /**
     * Broadcast a peer-directed message to all players presently online.
     */
    void peerBroadcast (String message, ConfirmListener listener);

    /**
     * Gives a player debug item pack.
     */
    void giveItemPack (String player, Name target, ConfirmListener listener);

    /**
     * Handle a debug command.
     */
    void handleDebugCommand (String command, ResultListener listener);
}
