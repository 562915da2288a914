package com.garrotia.projectx.dungeon.server.logic;

import com.google.inject.Inject;
import com.samskivert.util.ResultListener;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.server.PlaceManager;
import com.garrotia.crowd.server.PlaceRegistry;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.item.server.logic.UseLogic;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;

/**
 * Contains dungeon-specific item use implementations.
 */
public abstract class DungeonUseLogic extends UseLogic
    implements ItemCodes
{
    /** Manages items. */
    @Inject protected ItemManager _itemmgr;

    /** Manages configs. */
    @Inject protected ConfigManager _cfgmgr;

    /** Looks up the player's place. */
    @Inject protected PlaceRegistry _plreg;

    /**
     * Activates the specified item in the given scene, provided its config resolves to an
     * original.
     *
     * @param item the item to activate.
     * @param source the item source, or <code>null</code> for none.
     */
    public static boolean activateItem (
        int timestamp, ConfigReference<ItemConfig> item, Logic source, TudeySceneManager scenemgr)
    {
        // Items whose config resolves to no original are never activated and report false.
        ItemConfig cfg = scenemgr.getConfigManager().getConfig(ItemConfig.class, item);
        ItemConfig.Original orig = (cfg == null) ? null : cfg.getOriginal(scenemgr.getConfigManager());
        if (orig != null) {
            return UseLogic.activateItem(timestamp, item, source, scenemgr);
        }
        return false;
    }

    @Override
    public void use (final PlayerObject player, final Item item, ResultListener<Void> rl)
    {
        TudeySceneManager scenemgr = getSceneManager(player);
        DungeoneerLogic logic = getDungeoneerLogic(player, scenemgr);
        Party party = Party.getParty(player);
        // Without a lifting dungeoneer or a party, the request completes without using the item.
        if (logic == null || party == null) {
            rl.requestCompleted(null);
        } else if (logic.usingItem(item)) {
            doUse(player, item, rl);
        } else {
            logic.queueItem(item.getItemId());
            rl.requestCompleted(null);
        }
    }

    /**
     * Subclass to use the item.
     */
    public abstract void doUse (PlayerObject player, Item item, ResultListener<Void> rl);

    /**
     * Returns the scene manager for the active scene, if any.
     */
    public TudeySceneManager getSceneManager (PlayerObject player)
    {
        PlaceManager plmgr = _plreg.getPlaceManager(player.getPlaceOid());
        // Null when the player's current place is not a Tudey scene.
        return (plmgr instanceof TudeySceneManager) ? (TudeySceneManager)plmgr : null;
    }

    /**
     * Returns a potential dungeoneer logic, if any.
     */
    public DungeoneerLogic getDungeoneerLogic (PlayerObject player, TudeySceneManager scenemgr)
    {
        if (scenemgr == null) {
            return null;
        }
        // A pawn id of zero or less means the player has no pawn to look up.
        if (player.pawnId <= 0) {
            return null;
        }
        ActorLogic logic = scenemgr.getActorLogic(player.pawnId);
        // Only dungeoneers that can lift qualify; any other actor is treated as absent.
        return (logic instanceof DungeoneerLogic) && ((DungeoneerLogic)logic).canLift()
            ? (DungeoneerLogic)logic : null;
    }
}
