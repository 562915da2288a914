package com.garrotia.projectx.item.server.logic;

import com.google.inject.Inject;
import com.samskivert.util.ChainedResultListener;
import com.samskivert.util.ResultListener;

import com.garrotia.config.ConfigReference;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.Logic;

import com.garrotia.projectx.craft.server.CraftManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.server.ItemManager;

/**
 * Uses an item on behalf of its owner: the item config names the subclass (see
 * {@link ItemConfig.Original#getUseLogicClassName}), which the item manager creates through the
 * injector for each use.
 */
public abstract class UseLogic
{
    /** Registers the recipe that the item teaches. */
    public static class Recipe extends UseLogic
    {
        @Override
        public void use (PlayerObject plobj, Item item, final ResultListener<Void> rl)
        {
            // The recipe is registered by item id. The chained listener drops the Recipe result
            // and passes on only completion, while failures go on to rl.
            _craftmgr.registerRecipe(plobj, item.getItemId(),
                new ChainedResultListener<com.garrotia.projectx.craft.data.Recipe, Void>(rl) {
                    public void requestCompleted (com.garrotia.projectx.craft.data.Recipe result) {
                        // This passes null because the caller's listener carries Void.
                        _target.requestCompleted(null);
                    }
                });
        }

        @Inject protected CraftManager _craftmgr;
    }

    /** Activates the upgrade. */
    public static class Upgrade extends UseLogic
    {
        @Override
        public void use (PlayerObject plobj, Item item, ResultListener<Void> rl)
        {
            // The upgrade is found by item id alone.
            _itemmgr.activateUpgrade(plobj, item.getItemId(), rl);
        }

        @Inject protected ItemManager _itemmgr;
    }

    /** Turns the energy item into vapor. */
    public static class Energy extends UseLogic
    {
        @Override
        public void use (PlayerObject plobj, Item item, ResultListener<Void> rl)
        {
            _itemmgr.activateEnergyItem(plobj, item.getItemId(), rl);
        }

        @Inject protected ItemManager _itemmgr;
    }

    /** Moves the player to the town of the pass. */
    public static class TownPass extends UseLogic
    {
        @Override
        public void use (PlayerObject plobj, Item item, ResultListener<Void> rl)
        {
            // Unlike the other logics, this passes the whole item rather than its id.
            _itemmgr.useTownPass(plobj, item, rl);
        }

        @Inject protected ItemManager _itemmgr;
    }

    /**
     * Activates an item in a scene: executes the action of an action item, on behalf of the
     * source.
     *
     * @return whether the action was executed with effect.
     */
    public static boolean activateItem (
        int timestamp, ConfigReference<ItemConfig> item, Logic source, TudeySceneManager scenemgr)
    {
        ItemConfig config = scenemgr.getConfigManager().getConfig(ItemConfig.class, item);
        // A config that does not resolve gives a null original, which the check below turns into
        // false.
        ItemConfig.Original original = (config == null) ? null :
            config.getOriginal(scenemgr.getConfigManager());
        // Only action items can be activated, and a null original also fails this test.
        if (!(original instanceof ItemConfig.ActionItem)) {
            return false;
        }
        ItemConfig.ActionItem aitem = (ItemConfig.ActionItem)original;
        // The logic is made from the configured class name. A null result counts as not executed.
        ActionLogic action = (ActionLogic)scenemgr.createLogic(aitem.action.getLogicClassName());
        if (action == null) {
            return false;
        }
        // The action must be initialised before it executes. The source is both its owner and the
        // one it acts for.
        action.init(scenemgr, aitem.action, source);
        return action.execute(timestamp, source);
    }

    /**
     * Uses the item, reporting to the listener when done.
     */
    public abstract void use (PlayerObject plobj, Item item, ResultListener<Void> rl);
}
