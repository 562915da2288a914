/*
 * Implements the scene actions of the crafting system. When OpenCrafter runs, it writes its source
 * entity's key, translation and rotation into one shared dialog info. It then sets that info as
 * the scene dialog of each active knight target whose player object is active. The same info
 * carries the craft service that is registered in didInit and cleared in wasRemoved. Craft
 * requests coming through that service are checked against the player's open dialog, recipe,
 * recipe config and crafter type, then passed to the craft manager with a hook that logs the
 * result. RegisterRecipe hands its configured recipe to targeted players who lack it.
 */
package com.garrotia.projectx.craft.server.logic;

import com.google.inject.Inject;
import com.samskivert.util.ResultListener;
import com.samskivert.util.StringUtil;
import com.garrotia.config.ConfigManager;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.util.ResultAdapter;
import com.garrotia.projectx.craft.Log;
import com.garrotia.projectx.craft.config.CraftActionConfig;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.craft.config.RecipePropertyConfig;
import com.garrotia.projectx.craft.data.CraftMarshaller;
import com.garrotia.projectx.craft.data.CrafterDialogInfo;
import com.garrotia.projectx.craft.data.Recipe;
import com.garrotia.projectx.craft.server.CraftManager;
import com.garrotia.projectx.craft.server.CraftProvider;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.server.ProjectXEvent;
import com.garrotia.projectx.server.ProjectXEventLogger;
import com.garrotia.projectx.server.logic.KnightLogic;
import com.garrotia.projectx.server.logic.ProjectXActionLogic;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.util.MessageBundle;

/**
 * Actions involving the crafting system.
 */
public abstract class CraftActionLogic extends ProjectXActionLogic
{
    /**
     * Opens a crafter dialog.
     */
    public static class OpenCrafter extends ActionLogic.Targeted
        implements CraftProvider
    {
        /**
         * Runs the checks in order: the player's open dialog, owning the recipe, resolving its
         * config, and matching the crafter type. Each failure logs a detailed warning but throws
         * the same generic internal_error, so the client sees the same message whichever check
         * failed.
         */
        @Override // documentation inherited from interface CraftProvider
        public void craftRecipe (ClientObject caller, final long recipeId, long[] itemIds,
                boolean upgrade, InvocationService.ResultListener rl)
            throws InvocationException
        {
            final PlayerObject plobj = (PlayerObject)caller;
            ensureDialog(plobj);
            final Recipe recipe = plobj.recipes.get(recipeId);
            if (recipe == null) {
                Log.log.warning("Missing recipe to craft.", "who", plobj.who(), "recipeId",
                    recipeId);
                throw new InvocationException("m.internal_error");
            }
            // A missing config gives a null original, so the single check below covers both a
            // missing config and a missing original.
            final RecipeConfig config = _cfgmgr.getConfig(RecipeConfig.class, recipe.getConfig());
            final RecipeConfig.Original original = config == null ? null :
                config.getOriginal(_cfgmgr);
            if (original == null) {
                Log.log.warning("Missing recipe config to craft.", "who", plobj.who(), "ref",
                    recipe.getConfig());
                throw new InvocationException("m.internal_error");
            }
            // The recipe must be one this crafter can make; _info.type is null when the config
            // left the type blank.
            if (!original.isType(_info.type)) {
                Log.log.warning("Tried to craft recipe and invalid crafter.",
                    "who", plobj.who(), "ref", recipe.getConfig(), "info.type", _info.type);
                throw new InvocationException("m.internal_error");
            }

            // Wraps the client's listener so that a successful craft also logs an event; the
            // logging happens only in this success path.
            ResultListener<Item> ra = new ResultAdapter<Item>(rl)
            {
                @Override
                public void requestCompleted (Item result)
                {
                    // The client is sent just the new item's id, not the item itself.
                    _listener.requestProcessed(result.getItemId());

                    Item item = result;
                    // Stays 0 unless the result is a level item with variants; otherwise it is the
                    // number of its variants.
                    int variants = 0;
                    if (item instanceof LevelItem && ((LevelItem)item).hasVariants()) {
                        variants = ((LevelItem)item).getVariants().size();
                    }
                    // Recipe properties are looked up when the craft completes, so the crowns and
                    // energy logged come from the config at that moment.
                    RecipePropertyConfig.RecipeProps props = original.getProps(_cfgmgr);
                    _evlog.log(new ProjectXEvent.Craft(plobj.playerId,
                        recipe.getConfig().getName(),
                        props.crowns, props.energy, variants));
                }
            };

            // delegate
            _craftmgr.craftRecipe(plobj, recipe.getConfig(), itemIds, upgrade, ra);
        }

        /**
         * Returns true even if no target received the dialog, so the action sequence always
         * continues.
         */
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            _target.resolve(activator, _targets);

            // set the dialog info and provide to targets
            _info.sourceKey = _source.getEntityKey();
            // The source's position is copied on every run, and every target shares this one _info
            // object, so a later run also changes what earlier players hold.
            _info.sourceTranslation = _source.getTranslation();
            _info.sourceRotation = _source.getRotation();

            for (int ii = 0, nn = _targets.size(); ii < nn; ii++) {
                Logic target = _targets.get(ii);
                // Only active knights can hold a scene dialog; any other logic in the target set
                // is skipped.
                if (!(target instanceof KnightLogic) || !target.isActive()) {
                    continue;
                }
                PlayerObject plobj = ((KnightLogic)target).getPlayerObject();
                if (plobj == null || !plobj.isActive()) {
                    continue;
                }

                // set the dialog
                plobj.setSceneDialog(_info);
            }
            // Clearing the reused list keeps this run's targets out of the next resolve.
            _targets.clear();

            // continue on
            return true;
        }

        /**
         * Builds the dialog info once per action instance, and each instance registers its own
         * craft service.
         */
        @Override // documentation inherited
        protected void didInit ()
        {
            CraftActionConfig.OpenCrafter config = (CraftActionConfig.OpenCrafter)_config;

            // cache target, info
            _target = createTarget(config.target, _source);
            // With no model configured, for example a null config.model, the source entity's own
            // model is shown.
            _info.model = (config.model == null) ? _source.getModel() : config.model;
            _info.animation = config.animation;
            // A blank name or title becomes a tainted empty string rather than a blank value.
            _info.name = StringUtil.isBlank(config.name) ? MessageBundle.taint("") : config.name;
            _info.title = StringUtil.isBlank(config.title) ? MessageBundle.taint("") : config.title;
            _info.sourceTransient = config.sourceTransient;
            _info.sourceCloseAnimation = config.sourceCloseAnimation;
            _info.craftService = _invmgr.registerProvider(this, CraftMarshaller.class);
            // A blank type is stored as null rather than as an empty or whitespace string.
            _info.type = StringUtil.isBlank(config.type) ? null : config.type;
        }

        @Override // documentation inherited
        protected void wasRemoved ()
        {
            // Releases the dispatcher registered in didInit; after this, the service stored in
            // _info no longer reaches this provider.
            _invmgr.clearDispatcher(_info.craftService);
        }

        /**
         * Makes sure that the player has this crafter's dialog open.
         */
        protected void ensureDialog (PlayerObject plobj)
            throws InvocationException
        {
            // Compares by identity, so a dialog from another crafter fails even if its fields are
            // equal.
            if (plobj.sceneDialog != _info) {
                Log.log.warning("Received request from player without dialog.", "who", plobj.who());
                throw new InvocationException("m.internal_error");
            }
        }

        /** The dialog information. */
        protected CrafterDialogInfo _info = new CrafterDialogInfo();

        /** The invocation service manager. */
        @Inject protected InvocationManager _invmgr;

        /** The craft manager. */
        @Inject protected CraftManager _craftmgr;

        /** The configuration manager. */
        @Inject protected ConfigManager _cfgmgr;

        /** The event logger. */
        @Inject protected ProjectXEventLogger _evlog;
    }

    /**
     * Registers a recipe with the targeted players.
     */
    public static class RegisterRecipe extends ActionLogic.Targeted
    {
        /**
         * Returns false when no target received the recipe, that is, when every target is not a
         * knight, has no player object or already has the recipe. A null recipe returns true.
         */
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            CraftActionConfig.RegisterRecipe config = (CraftActionConfig.RegisterRecipe)_config;
            if (config.recipe == null) {
                // skip
                return true;
            }

            boolean success = false;
            _target.resolve(activator, _targets);
            for (int ii = 0, nn = _targets.size(); ii < nn; ii++) {
                Logic target = _targets.get(ii);
                if (!(target instanceof KnightLogic)) {
                    continue;
                }

                PlayerObject plobj = ((KnightLogic)target).getPlayerObject();
                // Players who already have the recipe are skipped, so the recipe is never
                // registered twice for them.
                if (plobj == null || plobj.hasRecipe(config.recipe)) {
                    continue;
                }

                success = true;

                // register the recipe
                _craftmgr.registerRecipe(plobj, config.recipe);
            }
            // Empties the reused target list so the next execution starts from an empty set.
            _targets.clear();

            return success;
        }

        /**
         * The target is created once here and reused by every later execution.
         */
        @Override // documentation inherited
        protected void didInit ()
        {
            // cache target
            _target = createTarget(((CraftActionConfig.RegisterRecipe)_config).target, _source);
        }

        /** The craft manager. */
        @Inject protected CraftManager _craftmgr;
    }
}
