/*
 * Serves players' crafting requests: turning owned recipe items into known recipes, crafting items
 * from those recipes, unbinding items, remaking their variants and attaching or removing
 * accessories. Each request first checks the caller's items, recipes and open dialog against
 * configs from the config manager, and each rejection made here is reported as "m.internal_error".
 * The cost (energy, crowns, a ticket or the ingredient items) is then paid through the knight and
 * item managers. The player object is changed only in the success callbacks. Registration writes
 * to the item and recipe repositories on the main invoker, then updates the player's recipes in
 * one transaction.
 */
package com.garrotia.projectx.craft.server;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.jdbc.RepositoryListenerUnit;
import com.samskivert.util.ChainedResultListener;
import com.samskivert.util.Invoker;
import com.samskivert.util.ResultListener;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.util.ConfirmAdapter;
import com.garrotia.presents.util.ResultAdapter;
import com.garrotia.projectx.craft.Log;
import com.garrotia.projectx.craft.config.IngredientConfig;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.craft.config.RecipePropertyConfig;
import com.garrotia.projectx.craft.data.AccessoryDialogInfo;
import com.garrotia.projectx.craft.data.CraftConstants;
import com.garrotia.projectx.craft.data.Recipe;
import com.garrotia.projectx.craft.data.RecipeMarshaller;
import com.garrotia.projectx.craft.data.UnbindDialogInfo;
import com.garrotia.projectx.craft.data.VariantMakerDialogInfo;
import com.garrotia.projectx.craft.server.persist.RecipeRepository;
import com.garrotia.projectx.craft.util.CraftUtil;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.item.config.AccessoryConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.VariantConfig;
import com.garrotia.projectx.item.config.VariantTableConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.item.server.persist.ItemRepository;
import com.garrotia.projectx.server.KnightManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles item crafting.
 */
@Singleton
public class CraftManager
    implements ProjectXCodes, RecipeProvider, ItemCodes, CraftConstants,
        UnbindProvider, VariantProvider, AccessoryProvider
{
    /**
     * Creates a new {@link CraftManager}.
     */
    @Inject
    public CraftManager (InvocationManager invmgr)
    {
        // Registering under RecipeMarshaller makes this instance the target of client recipe
        // requests in the "presents" group.
        invmgr.registerProvider(this, RecipeMarshaller.class, "presents");
    }

    /**
     * Registers the given recipe.
     */
    public void registerRecipe (
        ClientObject caller, final long itemId, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject) caller;
        // The worker reports a Recipe, but the client only hears a confirmation, so the result is
        // dropped and null is passed on; failures pass through the chain unchanged.
        ResultListener<Recipe> crl = new ChainedResultListener<Recipe, Void>(
            new ConfirmAdapter(cl))
        {
            public void requestCompleted (Recipe result)
            {
                _target.requestCompleted(null);
            }
        };
        registerRecipe(plobj, itemId, crl);
    }

    /**
     * Registers the given recipe.
     */
    public void registerRecipe (
        final PlayerObject plobj, final long itemId,
        final ResultListener<Recipe> rl)
    {
        // The id must name an item the player holds; any other id fails at once, before any config
        // is read.
        Item item = plobj.items.get(itemId);
        if (item == null) {
            Log.log.warning("Missing recipe to register.", "who", plobj.who(),
                "itemId", itemId);
            rl.requestFailed(new InvocationException("m.internal_error"));
            return;
        }

        // Only items whose config is a recipe item can be registered; their config supplies the
        // recipe reference.
        ItemConfig.Original original = item.getOriginal(_cfgmgr);
        if (!(original instanceof ItemConfig.Recipe)) {
            Log.log.warning("Tried to register non-recipe item.", "who",
                plobj.who(), "itemId", itemId);
            rl.requestFailed(new InvocationException("m.internal_error"));
            return;
        }

        ConfigReference<RecipeConfig> ref =
            ((ItemConfig.Recipe)original).recipe;
        // Passing the real item id makes the worker delete that item once the recipe is stored.
        registerRecipe(plobj, ref, itemId, rl);
    }

    /**
     * Registers a recipe that the player
     * does not own the item for.
     */
    public void registerRecipe (final PlayerObject plobj, String recipe,
        ResultListener<Recipe> rl)
    {
        // The name must resolve to a recipe config; an itemId of -1 tells the worker that no item
        // is consumed.
        ConfigReference<RecipeConfig> ref = new ConfigReference<>(recipe);
        if (_cfgmgr.getConfig(RecipeConfig.class, ref) == null) {
            rl.requestFailed(new InvocationException("m.internal_error"));
            return;
        }
        registerRecipe(plobj, ref, -1, rl);
    }

    /**
     * Registers the given recipe. Contains no failure listener.
     */
    public void registerRecipe (final PlayerObject plobj,
        ConfigReference<RecipeConfig> ref)
    {
        // The NOOP listener discards both outcomes, so a failure here is only logged; the raw cast
        // lets it pass as a ResultListener of Recipe.
        registerRecipe(plobj, ref, -1, (ResultListener) new ResultListener.NOOP());
    }

    /**
     * Registers the given recipe.
     */
    public void registerRecipe (final PlayerObject plobj,
        ConfigReference<RecipeConfig> ref, final long itemId,
        final ResultListener<Recipe> rl)
    {
        // A missing config and a config with no original are treated alike, as an unknown recipe.
        RecipeConfig config = _cfgmgr.getConfig(RecipeConfig.class, ref);
        final RecipeConfig.Original original = config == null ?
            null : config.getOriginal(_cfgmgr);
        if (original == null) {
            Log.log.warning("Could not find recipe.", "who", plobj.who(),
                "ref", ref);
            rl.requestFailed(new InvocationException("m.internal_error"));
            return;
        }

        // Sanity check
        final Recipe recipe = original.createRecipe(ref);
        // If the player already knows the recipe, it can only be replaced when the config still
        // allows crafting it and the old copy has expired. The fresh copy then replaces it on the
        // player object and the listener succeeds. Any other known recipe is a rejected
        // re-registration. No repository call is made on this path.
        final Recipe pr = plobj.getRecipe(ref);
        if (pr != null) {
            if (original.canCraft(pr) &&
                    pr.hasExpired(System.currentTimeMillis())) {
                plobj.updateRecipes(recipe);
                rl.requestCompleted(recipe);
            } else {
                Log.log.warning("Tried to re-register recipe.", "who",
                    plobj.who(), "ref", ref);
                rl.requestFailed(new InvocationException("m.internal_error"));
            }
            return;
        }

        // The repository work runs on the main invoker. Its result reaches rl through the unit
        // only after handleSuccess passes it on.
        _invoker.postUnit(new RepositoryListenerUnit<Recipe>(
            "registerRecipe", rl)
        {
            @Override
            public Recipe invokePersistResult ()
                throws Exception
            {
                // Item ids below zero mark a registration that consumes no item, so nothing is
                // deleted.
                if (itemId >= 0) {
                    _itemrepo.deleteItem(itemId);
                }
                _reciperepo.insertRecipe(plobj.knightId, recipe);
                return recipe;
            }

            @Override
            public void handleSuccess ()
            {
                // Removing the item and adding the recipe inside one transaction delivers both
                // changes to clients together. The finally block commits even if one of them
                // throws.
                plobj.startTransaction();
                try {
                    if (itemId >= 0) {
                        plobj.removeFromItems(itemId);
                    }
                    plobj.addToRecipes(recipe);
                } finally {
                    plobj.commitTransaction();
                }
                // The superclass call is what passes the stored recipe to rl, so it must come
                // after the player object is updated.
                super.handleSuccess();
            }
        });
    }

    /**
     * Crafts the given recipe with the automatically selected items.
     */
    public void craftRecipe (PlayerObject plobj, String recipe,
        ResultListener<Item> rl)
    {
        // Checks that the name resolves before crafting; the player must still know the recipe,
        // which is checked by getRecipe.
        ConfigReference<RecipeConfig> ref = new ConfigReference<>(recipe);
        if (_cfgmgr.getConfig(RecipeConfig.class, ref) == null) {
            rl.requestFailed(new InvocationException("m.internal_error"));
            return;
        }
        craftRecipe(plobj, ref, rl);
    }

    public void craftRecipe (final PlayerObject plobj,
        ConfigReference<RecipeConfig> ref, long[] itemIds, ResultListener<Item> rl)
    {
        // Crafting with chosen items never applies an upgrade from this overload.
        craftRecipe(plobj, ref, itemIds, false, rl);
    }

    /**
     * Crafts the given recipe with the given items.
     */
    public void craftRecipe (final PlayerObject plobj,
        ConfigReference<RecipeConfig> ref, long[] itemIds, boolean upgrade,
        ResultListener<Item> rl)
    {
        // Both lookups report their own failure to rl and return null, so a null here means the
        // listener has already been told.
        final Recipe recipe = getRecipe(plobj, ref, rl);
        final RecipeConfig.Original original = recipe == null ?
            null : getOriginal(plobj, recipe, rl);
        if (original == null) {
            return;
        }

        // Verify items meet ingredients.
        if (!verifyItems(plobj, original, itemIds)) {
            Log.log.warning("Supplied items do not meet recipe requirements",
                "who", plobj.who());
            rl.requestFailed(new InvocationException("m.internal_error"));
            return;
        }

        craftRecipeWithItems(plobj, original, recipe, itemIds, upgrade, rl);
    }

    /**
     * Crafts the given recipe by automatically selecting the items.
     */
    public void craftRecipe (final PlayerObject plobj,
        ConfigReference<RecipeConfig> ref, ResultListener<Item> rl)
    {
        final Recipe recipe = getRecipe(plobj, ref, rl);
        final RecipeConfig.Original original = recipe == null ?
            null : getOriginal(plobj, recipe, rl);
        if (original == null) {
            return;
        }

        // The items are chosen from the player's inventory for each ingredient. A null id array
        // means some ingredient could not be covered.
        Map<IngredientConfig,List<Long>> itemMap =
            CraftUtil.getIngredients(plobj, original, _cfgmgr);
        long[] itemIds = CraftUtil.createItemIds(plobj, itemMap, original);

        // Verify the ingredients
        if (itemIds == null) {
            Log.log.warning("Missing required ingredients", "who",
                plobj.who());
            rl.requestFailed(new InvocationException("m.internal_error"));
            return;
        }

        // Automatic selection never requests an upgrade.
        craftRecipeWithItems(plobj, original, recipe, itemIds, false, rl);
    }

    /**
     * Crafts the given recipe with the given items.
     */
    protected void craftRecipeWithItems (final PlayerObject plobj,
        final RecipeConfig.Original original, final Recipe recipe, long[] itemIds,
        boolean upgrade, final ResultListener<Item> rl)
    {
        // Energy is measured at the current time. Both costs must be affordable now, for example a
        // recipe costing 100 crowns fails for a player holding 80.
        int energy = plobj.getEnergy(System.currentTimeMillis());
        final RecipePropertyConfig.RecipeProps props = original.getProps(_cfgmgr);
        if (props.crowns > plobj.crowns || props.energy > energy) {
            Log.log.warning("Player short crowns or energy", "who",
                plobj.who(), "cost", props.crowns,
                "crowns", plobj.crowns, "recipe energy", props.energy,
                "player energy", energy);
            rl.requestFailed(new InvocationException("m.internal_error"));
            return;
        }

        // Decrement items
        final ConfigReference<ItemConfig> itemRef = new ConfigReference<>();
        // The output reference starts as a copy of the recipe's item reference and then gains
        // creation arguments, so the recipe config's own reference stays unchanged.
        original.item.copy(itemRef);
        boolean useTable = true;
        final Map<Long,Integer> deletes = Maps.newHashMap();
        Map<IngredientConfig,Integer> result = Maps.newHashMap();
        for (int ii = 0; ii < itemIds.length; ii++) {
            Item item = plobj.items.get(itemIds[ii]);
            // Every supplied id enters the deletion map with 0; only counted ingredients raise
            // that amount below.
            deletes.put(itemIds[ii], 0);
            for (IngredientConfig ingredient : original.ingredients) {
                if (!(ingredient.validItem(_cfgmgr, item))) {
                    continue;
                }

                // Variants may be inherited under certain conditions
                ItemConfig.Original itemOriginal = item.getOriginal(_cfgmgr);
                // Single ingredients that are not craft items are consumed whole and may hand
                // their traits to the result. Counted ingredients, and craft items, are taken by
                // amount instead.
                if (ingredient.count <= 1 && !itemOriginal.isCraft()) {
                    if (ingredient instanceof IngredientConfig.LevelItem) {
                        IngredientConfig.LevelItem ling = (IngredientConfig.LevelItem)ingredient;
                        // The output inherits the ingredient's variants when the ingredient always
                        // upgrades, or offers a choice and the caller asked for it. Inherited
                        // variants then stop the recipe's variant table from applying.
                        if (ling.upgrade == IngredientConfig.UpgradeType.ALWAYS ||
                                (ling.upgrade == IngredientConfig.UpgradeType.CHOICE && upgrade)) {
                            itemRef.getArguments().put("_setVariants",
                                ((LevelItem)item).getVariants().toArray(new ConfigReference<?>[0]));
                            useTable = false;
                        }
                        // The cast to LevelItem relies on a level-item ingredient only accepting
                        // level items.
                        if (ling.keepHeat) {
                            itemRef.getArguments().put("_setHeat",
                                new Float(((LevelItem)item).getHeat()));
                        }
                    }
                } else {
                    Integer value = result.get(ingredient);
                    if (value == null) {
                        value = 0;
                    }
                    // need is what this ingredient still lacks before this stack. For example,
                    // with a count of 5 and stacks of 3 and 4: the first stack deletes 3 and
                    // totals 3; the second sees need 2, deletes 2 and totals 7.
                    int need = ingredient.count - value;
                    deletes.put(itemIds[ii], Math.min(item.getCount(), need));
                    result.put(ingredient, item.getCount() + value);
                }
            }
        }

        // The variant table is set when the recipe has one and no variants were inherited.
        if (useTable && original.variantTable != null) {
            itemRef.getArguments().put(
                "_setVariantTable", original.variantTable);
        }

        // Once the energy is used, take the crowns and swap the ingredients for the crafted item
        ResultListener<Void> crl = new ChainedResultListener<Void, Item>(rl)
        {
            // Runs only after the energy is spent: crowns are taken next, then the item manager
            // creates the output and deletes the counted ingredient amounts.
            public void requestCompleted (Void v)
            {
                plobj.adjustCrowns(-props.crowns);
                _itemmgr.createAndDeleteItems(plobj, Collections.singleton(itemRef), deletes,
                    new ChainedResultListener<List<Item>, Item>(rl)
                    {
                        public void requestCompleted (List<Item> items)
                        {
                            // The craft count and the recipe update happen only once the item
                            // exists. The first created item is what the caller receives.
                            recipe.incCrafted();
                            plobj.updateRecipes(recipe);
                            _target.requestCompleted(items.get(0));
                        }
                    });
            }
        };
        // Energy is spent first, since every later step hangs off its success. A failure there
        // reaches rl through the chained listener with nothing else changed.
        _knightmgr.useEnergy(plobj, props.energy, 204, "m.crafted", crl);
    }

    // from interface UnbindProvider
    public void unbindItem (ClientObject caller, long itemId, long ticketId,
        InvocationService.ResultListener listener)
        throws InvocationException
    {
        // a bound, unequipped, non-permanent level item, with the owned ticket for its rarity or,
        // without one, the energy that ticket costs
        final PlayerObject plobj = ensureDialog(caller, UnbindDialogInfo.class);
        // The unbind ticket type depends on the item's rarity. A rarity with no entry, or a
        // missing item, leaves type null and the request is rejected.
        Item item = plobj.items.get(itemId);
        TicketType type = (item == null) ? null :
            UNBIND_TICKETS_BY_LEVEL.get(item.getOriginal(_cfgmgr).rarity);
        // A null name means only an owned ticket is looked up; no sold ticket is resolved by name.
        ItemConfig.Original ticket = getTicket(plobj, ticketId, null);
        // A nonzero ticket id must name an owned ticket of exactly the type for this rarity. Id 0
        // skips that check and pays in energy instead.
        if (!(item instanceof LevelItem) || !item.isLocked() || item.isPermanent() ||
                plobj.isEquipped(item) || type == null || (ticketId != 0 &&
                    !(ticket instanceof ItemConfig.Ticket &&
                        ((ItemConfig.Ticket)ticket).type == type))) {
            Log.log.warning("Invalid unbind request.", "who", plobj.who(), "itemId", itemId,
                "ticketId", ticketId);
            throw new InvocationException("m.internal_error");
        }

        // unbinding gives up the item's level and heat (the client warns of that before asking)
        final LevelItem litem = (LevelItem)item;
        // Runs after the payment succeeds: the item is unlocked and reset to level 0 and heat 0,
        // then pushed to the client, whose listener receives the item id.
        ResultListener<Object> rl = new ResultAdapter<Object>(listener) {
            @Override public void requestCompleted (Object result) {
                litem.setLocked(false);
                litem.setLevelAndHeat(_cfgmgr, 0, 0f);
                plobj.updateItems(litem);
                _listener.requestProcessed(litem.getItemId());
            }
        };
        if (ticketId != 0) {
            useTicket(plobj, ticketId, rl);
        } else {
            // Without a ticket, the energy price for this rarity's ticket type is charged instead.
            _knightmgr.useEnergy(plobj, UNBIND_TICKET_PRICES.get(type), 204, "m.item_unbound",
                (ResultListener)rl);
        }
    }

    // from interface VariantProvider
    public void makeVariant (ClientObject caller, long itemId, long ticketId, int border,
        InvocationService.ResultListener listener)
        throws InvocationException
    {
        // a custom variant ticket is never sold, so it is always an owned one
        makeVariantAt(caller, 0, itemId, ticketId, border, listener);
    }

    // from interface VariantProvider
    public void makeVariantAt (ClientObject caller, int ticketIndex, long itemId, long ticketId,
        int border, InvocationService.ResultListener listener)
        throws InvocationException
    {
        // the owned ticket, or the one sold at the index for crowns
        final PlayerObject plobj = ensureDialog(caller, VariantMakerDialogInfo.class);
        // When item is null, original stays null. The instanceof test below comes first, so
        // original is only read for a real level item.
        Item item = plobj.items.get(itemId);
        ItemConfig.Original original = (item == null) ? null : item.getOriginal(_cfgmgr);
        // With ticketId 0, the sold ticket named at ticketIndex is used; otherwise the owned
        // ticket with that id.
        ItemConfig.Original torig = getTicket(plobj, ticketId, VARIANT_NAMES.get(ticketIndex));
        ItemConfig.Ticket ticket = (torig instanceof ItemConfig.Ticket) ?
            (ItemConfig.Ticket)torig : null;
        // Owned tickets cost nothing. A sold ticket costs its VARIANT_TICKETS price, and an
        // unpriced type yields null, which rejects the request.
        final Integer price = (ticket == null || ticketId != 0) ? Integer.valueOf(0) :
            VARIANT_TICKETS.get(ticket.type);
        // The ticket type must be a priced variant type or the custom one, and the player must
        // hold enough crowns for the price.
        if (!(item instanceof LevelItem) || !original.getGroup().canHoldVariants() ||
                ticket == null || price == null || price > plobj.crowns ||
                !(VARIANT_TICKETS.containsKey(ticket.type) ||
                    ticket.type == TicketType.VARIANT_CUSTOM)) {
            Log.log.warning("Invalid variant request.", "who", plobj.who(), "itemId", itemId,
                "ticketId", ticketId, "ticketIndex", ticketIndex);
            throw new InvocationException("m.internal_error");
        }

        // bit n of the border keeps the item's nth variant; the rest are replaced
        final LevelItem litem = (LevelItem)item;
        List<ConfigReference<VariantConfig>> existing = litem.getVariants();
        final List<ConfigReference<VariantConfig>> variants = Lists.newArrayList();
        for (int ii = 0; ii < existing.size(); ii++) {
            // For example, border 5 (binary 101) on an item with three variants keeps the first
            // and third.
            if ((border & (1 << ii)) != 0) {
                variants.add(existing.get(ii));
            }
        }
        // a variant ticket adds its variant to the kept ones, up to three; a VARIANTS_n ticket
        // makes n variants, the new ones rolled as when the item is crafted
        boolean valid;
        if (ticket instanceof ItemConfig.VariantTicket) {
            ItemConfig.VariantTicket vticket = (ItemConfig.VariantTicket)ticket;
            // A single-variant ticket needs fewer than three kept variants and a group it accepts.
            // Its variant must not already be on the item, even one the border dropped. The final
            // add just appends it.
            valid = variants.size() < 3 && vticket.acceptsGroup(original.getGroup()) &&
                !existing.contains(vticket.variant) && variants.add(vticket.variant);
        } else {
            // For example, a ticket giving 3 variants with 1 kept needs count 2; fewer than 2
            // rolled, or a count of 0 or less, makes the request invalid. The first count entries
            // of the shuffled roll are added.
            int count = ticket.getVariantCount() - variants.size();
            List<ConfigReference<VariantConfig>> rolled = rollVariants(litem, original, variants);
            valid = count > 0 && rolled.size() >= count &&
                variants.addAll(rolled.subList(0, count));
        }
        if (!valid) {
            Log.log.warning("Can't make variants.", "who", plobj.who(), "itemId", itemId,
                "ticket", ticket.type, "border", border);
            throw new InvocationException("m.internal_error");
        }

        ResultListener<Object> rl = new ResultAdapter<Object>(listener) {
            // Runs after the ticket is used: the price is taken, which is 0 for an owned ticket,
            // and the item's variants are replaced with the new list, then pushed to the client.
            @Override public void requestCompleted (Object result) {
                plobj.adjustCrowns(-price);
                litem.setVariants(variants);
                plobj.updateItems(litem);
                _listener.requestProcessed(litem.getItemId());
            }
        };
        // With id 0 the listener completes at once, so a sold ticket costs only the crowns taken
        // above.
        useTicket(plobj, ticketId, rl);
    }

    // from interface AccessoryProvider
    public void attachAccessory (ClientObject caller, long itemId, long ticketId,
        InvocationService.ResultListener listener)
        throws InvocationException
    {
        PlayerObject plobj = ensureDialog(caller, AccessoryDialogInfo.class);
        // Only an owned accessory ticket counts. Any other ticket, or id 0, leaves accessory,
        // original and location null, and the request is then rejected.
        ItemConfig.Original ticket = getTicket(plobj, ticketId, null);
        ConfigReference<AccessoryConfig> accessory =
            (ticket instanceof ItemConfig.AccessoryTicket) ?
                ((ItemConfig.AccessoryTicket)ticket).accessory : null;
        AccessoryConfig.Original original = (accessory == null) ? null :
            AccessoryConfig.resolveOriginal(_cfgmgr, accessory);
        // A removal ticket's config supplies the location of the accessory it takes off.
        changeAccessory(plobj, itemId, ticketId, accessory, original,
            (original == null) ? null : original.location, listener);
    }

    // from interface AccessoryProvider
    public void removeAccessory (ClientObject caller, long itemId, AccessoryLocation location,
        InvocationService.ResultListener listener)
        throws InvocationException
    {
        // removal without a ticket destroys the accessory; the client shows no cost for it
        changeAccessory(ensureDialog(caller, AccessoryDialogInfo.class), itemId, 0, null, null,
            location, listener);
    }

    /**
     * Attaches the ticket's accessory to the item or, for a removal (a {@link
     * AccessoryConfig.Remove} ticket or none), takes away the one at the location, handing back
     * the accessory's own ticket when the removal recovers it. The listener hears the id of the
     * recovered ticket, or 0.
     */
    protected void changeAccessory (final PlayerObject plobj, long itemId, long ticketId,
        final ConfigReference<AccessoryConfig> accessory, AccessoryConfig.Original original,
        AccessoryLocation location, InvocationService.ResultListener listener)
        throws InvocationException
    {
        Item item = plobj.items.get(itemId);
        ItemConfig.Original iorig = (item == null) ? null : item.getOriginal(_cfgmgr);
        ConfigReference<AccessoryConfig> attached = null;
        // If several attached accessories resolve to the same location, the last one found is the
        // one acted on.
        if (item instanceof LevelItem) {
            for (ConfigReference<AccessoryConfig> ref : ((LevelItem)item).getAccessories()) {
                AccessoryConfig.Original aorig = AccessoryConfig.resolveOriginal(_cfgmgr, ref);
                if (aorig != null && aorig.location == location) {
                    attached = ref;
                }
            }
        }
        // A removal is either ticketless with a location, or made with a removal ticket.
        final boolean removal = (ticketId == 0 && location != null) ||
            original instanceof AccessoryConfig.Remove;
        boolean recover = original instanceof AccessoryConfig.Remove &&
            !((AccessoryConfig.Remove)original).destroyAccessory;
        // Recovery needs a ticket config that carries the attached accessory. Without one, a
        // recovering removal is rejected rather than losing the accessory.
        ConfigReference<ItemConfig> recovered = (recover && attached != null) ?
            findAccessoryTicket(attached) : null;
        // Attaching needs a resolved accessory, a free location and an item config that supports
        // it. Removing needs an accessory at the location.
        if (!(iorig instanceof ItemConfig.Accessorized) || (removal ?
                (attached == null || (recover && recovered == null)) :
                (original == null || attached != null ||
                    !((ItemConfig.Accessorized)iorig).supports(original)))) {
            Log.log.warning("Invalid accessory request.", "who", plobj.who(), "itemId", itemId,
                "ticketId", ticketId, "location", location);
            throw new InvocationException("m.internal_error");
        }

        // use up the ticket (and hand back the recovered one), then change the item
        final LevelItem litem = (LevelItem)item;
        final ConfigReference<AccessoryConfig> removed = attached;
        // One ticket is deleted when an id was given, and the recovered ticket, if any, is created
        // in the same call; the item changes only after both succeed.
        _itemmgr.createAndDeleteItems(plobj,
            (recovered == null) ? null : Collections.singleton(recovered),
            (ticketId == 0) ? null : Collections.singletonMap(ticketId, 1),
            new ResultAdapter<List<Item>>(listener) {
                @Override public void requestCompleted (List<Item> items) {
                    if (removal) {
                        // the item's own set, which holds the accessory found above
                        litem.getAccessories().remove(removed);
                        litem.setDirty(true);
                    } else {
                        litem.addAccessory(_cfgmgr, accessory);
                    }
                    plobj.updateItems(litem);
                    // The only item created is the recovered ticket, so its id is reported, or 0
                    // when none was created.
                    _listener.requestProcessed(items.isEmpty() ? 0L : items.get(0).getItemId());
                }
            });
    }

    /**
     * Returns the ticket item config that carries the given accessory, or null.
     */
    protected ConfigReference<ItemConfig> findAccessoryTicket (
        ConfigReference<AccessoryConfig> accessory)
    {
        // Every item config is scanned, and the first accessory ticket carrying this accessory
        // wins. The reference built holds only the config name.
        for (ItemConfig config : _cfgmgr.getGroup(ItemConfig.class).getConfigs()) {
            ItemConfig.Original original = config.getOriginal(_cfgmgr);
            if (original instanceof ItemConfig.AccessoryTicket &&
                    accessory.equals(((ItemConfig.AccessoryTicket)original).accessory)) {
                return new ConfigReference<ItemConfig>(config.getName());
            }
        }
        return null;
    }

    /**
     * Rolls new variants for the item, other than those given, from the variant table of the
     * recipe that crafts it; none if no recipe with a table crafts it.
     */
    protected List<ConfigReference<VariantConfig>> rollVariants (LevelItem item,
        ItemConfig.Original original, Collection<ConfigReference<VariantConfig>> kept)
    {
        List<ConfigReference<VariantConfig>> rolled = Lists.newArrayList();
        // Only the first recipe whose output has this item's config name and whose variant table
        // resolves supplies variants; the rest are not read.
        for (RecipeConfig config : _cfgmgr.getGroup(RecipeConfig.class).getConfigs()) {
            RecipeConfig.Original recipe = config.getOriginal(_cfgmgr);
            VariantTableConfig table = (recipe == null || recipe.item == null ||
                !item.getConfigName().equals(recipe.item.getName())) ? null :
                    _cfgmgr.getConfig(VariantTableConfig.class, recipe.variantTable);
            if (table != null) {
                table.addVariants(_cfgmgr, rolled, original.getGroup(), kept, false);
                break;
            }
        }
        // Removing the kept variants and then shuffling lets callers take the leading entries as a
        // random pick of new variants.
        rolled.removeAll(kept);
        Collections.shuffle(rolled);
        return rolled;
    }

    /**
     * Returns the config of the caller's ticket with the given id or, for id 0, of the sold
     * ticket with the given name; null if there is none.
     */
    protected ItemConfig.Original getTicket (PlayerObject plobj, long ticketId, String name)
    {
        Item ticket = (ticketId == 0) ? null : plobj.items.get(ticketId);
        // An owned id that the player does not hold gives null; it never falls back to the name.
        // Id 0 with a null name also gives null.
        return (ticket != null) ? ticket.getOriginal(_cfgmgr) : (ticketId != 0 || name == null) ?
            null : Item.lookupOriginal(_cfgmgr, new ConfigReference<ItemConfig>(name));
    }

    /**
     * Uses up one of the caller's ticket with the given id (none for id 0), then reports to the
     * listener.
     */
    protected void useTicket (PlayerObject plobj, long ticketId, ResultListener<Object> rl)
    {
        // For id 0 the listener runs before this method returns.
        if (ticketId == 0) {
            rl.requestCompleted(null);
        } else {
            _itemmgr.dropCount(plobj, ticketId, (ResultListener)rl);
        }
    }

    /**
     * Makes sure that the caller has a dialog of the given class open.
     */
    protected PlayerObject ensureDialog (ClientObject caller, Class<? extends DialogInfo> clazz)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        // isInstance is false for null, so a player with no dialog open is rejected too.
        if (!clazz.isInstance(plobj.sceneDialog)) {
            Log.log.warning("Received request from player without dialog.", "who", plobj.who(),
                "dialog", clazz);
            throw new InvocationException("m.internal_error");
        }
        return plobj;
    }

    /**
     * Returns the player's copy of the recipe, or reports a failure to rl and returns null when
     * the reference is null, the player lacks the recipe or it has expired. A recipe whose expiry
     * is never set holds Long.MAX_VALUE and never expires.
     */
    protected Recipe getRecipe (PlayerObject plobj,
        ConfigReference<RecipeConfig> ref, ResultListener<Item> rl)
    {
        Recipe recipe;
        if (ref == null || (recipe = plobj.getRecipe(ref)) == null) {
            Log.log.warning("Tried craft invalid recipe.", "who", plobj.who(),
                "ref", ref);
            rl.requestFailed(new InvocationException("m.internal_error"));
            return null;
        }

        if (recipe.hasExpired(System.currentTimeMillis())) {
            Log.log.warning("Recipe has expired", "who", plobj.who(),
                "ref", ref);
            rl.requestFailed(new InvocationException("m.internal_error"));
            return null;
        }
        return recipe;
    }

    /**
     * Resolves the recipe's config and requires that its original allows crafting this recipe. On
     * failure it reports to rl and returns null, so callers only return.
     */
    protected RecipeConfig.Original getOriginal (final PlayerObject plobj,
        final Recipe recipe, final ResultListener<Item> rl)
    {
        RecipeConfig config = _cfgmgr.getConfig(RecipeConfig.class, recipe.getConfig());
        final RecipeConfig.Original original = config == null ?
            null : config.getOriginal(_cfgmgr);
        if (original == null) {
            Log.log.warning("Could not find recipe.", "who", plobj.who(),
                "ref", recipe.getConfig());
            rl.requestFailed(new InvocationException("m.internal_error"));
            return null;
        }

        if (!original.canCraft(recipe)) {
            Log.log.warning("Recipe can not be crafted.", "who", plobj.who(),
                "ref", recipe.getConfig());
            rl.requestFailed(new InvocationException("m.internal_error"));
            return null;
        }
        return original;
    }

    /**
     * Checks that the given item ids exactly satisfy the recipe: each id is a held, unequipped,
     * distinct item that counts toward some ingredient, and every ingredient is filled. An empty
     * id list passes only for a recipe with no ingredients.
     */
    protected boolean verifyItems (final PlayerObject plobj,
        RecipeConfig.Original recipe, long[] itemIds)
    {
        // Priority ordering for first fill
        List<IngredientConfig> ingredients =
            IngredientConfig.PRIORITY_ORDERING.sortedCopy(
                Arrays.asList(recipe.ingredients));
        Map<IngredientConfig,Long> result = Maps.newHashMap();
        int filled = 0;
        Set<Long> used = Sets.newHashSet();

        for (long itemId : itemIds) {
            Item item = plobj.items.get(itemId);
            // Can not use equipped items
            if (item == null || plobj.isEquipped(item)) {
                return false;
            }

            // No duplicate items
            if (used.contains(itemId)) {
                return false;
            }

            // Make sure it contributes to the recipe
            for (int ii = 0, ll = ingredients.size(); ii < ll; ii++) {
                IngredientConfig ingredient = ingredients.get(ii);
                if (!(ingredient.validItem(_cfgmgr, item))) {
                    continue;
                }

                // Single and equipment items are one item, the best one
                Long value = result.get(ingredient);
                if (ingredient.count <= 1 &&
                        !item.getOriginal(_cfgmgr).isCraft()) {
                    // The first matching item claims a free single ingredient and is counted as
                    // used. Claimed ingredients stay in the list, so a later matching item is
                    // compared with the holder.
                    if (value == null) {
                        result.put(ingredient, itemId);
                        filled++;
                        used.add(itemId);
                        break;
                    }
                    // Accept the better
                    Item oitem = plobj.items.get(value);
                    if (CraftUtil.ITEM_COMPARATOR.compare(oitem, item) < 0) {
                        result.put(ingredient, itemId);
                        item = oitem;
                    }

                } else {
                    // Fill in the blanks
                    if (value == null) {
                        // For example, a counted ingredient of 4 with stacks of 3 and 2 totals 3,
                        // then 5; the ingredient is filled and removed, so later items go on to
                        // other ingredients.
                        value = (long)item.getCount();
                    } else {
                        value += item.getCount();
                    }

                    result.put(ingredient, value);
                    used.add(itemId);

                    if (value >= ingredient.count) {
                        ingredients.remove(ii);
                        filled++;
                        break;
                    }
                }
            }
        }

        // If we used all the items, and we filled all ingredients
        return used.size() == itemIds.length &&
            filled == recipe.ingredients.length;
    }

    /**
     * Resolves the recipe, item, ticket, accessory and variant table configs used throughout.
     */
    @Inject
    protected ConfigManager _cfgmgr;

    /** Injected item manager implementation. */
    @Inject protected ItemManager _itemmgr;

    /** Injected knights manager implementation. */
    @Inject protected KnightManager _knightmgr;

    /** The repository we need for crafting. */
    @Inject protected ItemRepository _itemrepo;

    /** The repository for recipes. */
    @Inject protected RecipeRepository _reciperepo;

    /** Used to invoke persist code. */
    @Inject @MainInvoker protected Invoker _invoker;
}
