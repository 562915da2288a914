/*
 * Shows a non-modal crafting dialog that pairs an ingredients panel with a recipe list, and opens
 * an item window beside it once the dialog is added. The constructor picks the ingredients panel
 * from the bag type in the dialog info: a guild treasury window for guild bags, otherwise a
 * crafter view. It then builds the recipe list around that panel and lays both out. While added,
 * the dialog marks the client as crafting and listens to the player's item set, so the recipe
 * highlight moves on as wanted items arrive. In the plain arsenal window, item clicks go first to
 * the recipe list, then to the ingredients panel, then to the default handling.
 */
package com.garrotia.projectx.craft.accessory;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.aC;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.ClientPanel;
import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.craft.data.CrafterDialogInfo;
import com.garrotia.projectx.guild.client.GuildBagWindow;
import com.garrotia.projectx.guild.client.GuildTreasuryWindow;
import com.garrotia.projectx.guild.data.GuildBagType;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ArsenalWindow;
import com.garrotia.projectx.item.client.InventoryWindow;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.client.InventoryItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

public final class CrafterDialog extends DialogView
    implements InventoryItemPanel.ItemCallback
{
    /**
     * Constructs a crafter dialog with the supplied configuration.
     */
    public CrafterDialog (ProjectXContext ctx, SceneView scene,
        CrafterDialogInfo info)
    {
        super(ctx, scene, "ui/recipes/interface.dat", info);

        _stretch = false;
        // Non-modal so the item window opened in wasAdded can be used while the dialog stays open.
        setModal(false);

        // Highlighting is only set up outside guild bags, so for guild bags highlightRefs stays
        // empty and refreshHighlight just clears the highlight.
        if (info.bagType instanceof GuildBagType) {
            ingredientsPanel = new GuildTreasuryWindow(ctx, info, this);
        } else {
            ingredientsPanel = new CrafterView(ctx, info, this);

            // toHighlight may be null; each entry's ref is copied in order, and the first one
            // drives the recipe highlight.
            if (info.toHighlight != null) {
                for (ItemConfig.ItemConfigReference itemRef : info.toHighlight) {
                    highlightRefs.add(itemRef.ref);
                }
            }

        }

        // Built after the ingredients panel because it takes that panel as an argument.
        recipeWindow = new RecipeListPanel(ctx, ingredientsPanel, info, this);
        CraftRecipesPopup.layoutPanels(ctx, ingredientsPanel, recipeWindow, this);

        // Routes the recipe list's dismiss action to the listener returned by dismissListener.
        recipeWindow.addListener$77688d7e("dismiss", dismissListener());
        pack();
    }

    @Override
    public final void pack (int whint, int hhint)
    {
        super.pack(whint, hhint);
        // Position is set after sizing because getPanelY computes the vertical offset from the new
        // height; x is always 0.
        setLocation(0, ClientController.getPanelY(_ctx, getHeight()));
    }

    // documentation inherited from interface ItemCallback
    public final void onItemChosen (Item item)
    {
        // In the shown code this callback is only registered with the guild bag window in
        // showArsenal, which also sets arsenalWindow beforehand.
        arsenalWindow.refreshItem(item);
    }

    /**
     * Update the recipe panel to highlight a recipe to craft the first item in toHighlight.
     */
    protected final void refreshHighlight ()
    {
        // The player's recipe for the first remaining ref is looked up through the config manager.
        // As items arrive, itemListener removes their refs and calls this again, so the highlight
        // advances to the next ref.
        if (highlightRefs.isEmpty()) {
            recipeWindow.clearHighlight();
        } else {
            recipeWindow.highlightRecipe(
                _ctx.getPlayerObject().findRecipeForItem(_ctx.getConfigManager(), highlightRefs.get(0)).getRecipe());
        }
    }

    @Override
    protected final void wasAdded ()
    {
        super.wasAdded();
        // Crafting stays flagged while the dialog is added; wasRemoved clears the flag.
        ClientController.get(_ctx).setCrafting(true);

        if (dialogInfo != null) {
            // The item window opens on a later run-queue pass and only if the dialog is still
            // added then, so a dialog removed in between opens no window.
            _ctx.getClient().getRunQueue().postRunnable(new Runnable() {
                public final void run () {
                    if (isAdded()) {
                        showArsenal();
                    }
                }
            });

            refreshHighlight();
            // Paired with the removeListener call in wasRemoved.
            _ctx.getPlayerObject().addListener(itemListener);
        }
    }

    @Override
    protected final void wasRemoved ()
    {
        super.wasRemoved();
        ClientController.get(_ctx).setCrafting(false);
        _ctx.getPlayerObject().removeListener(itemListener);

        // Guild bag windows close through the static remove. The arsenal window is dismissed only
        // if it exists and is still added, since the deferred showArsenal may not have run.
        if (((CrafterDialogInfo)dialogInfo).bagType instanceof GuildBagType) {
            GuildBagWindow.remove();
        } else {
            if (arsenalWindow != null && arsenalWindow.isAdded()) {
                arsenalWindow.dismiss();
            }
        }
    }

    /**
     * Shows the arsenal.
     */
    protected final void showArsenal ()
    {
        CrafterDialogInfo diginfo = (CrafterDialogInfo)dialogInfo;

        // Guild bags reuse the shared guild bag window in shop mode for the player's guild, with
        // this dialog as its item callback. Otherwise a new arsenal window is built whose panel
        // routes clicks into crafting.
        if (diginfo.bagType instanceof GuildBagType) {
            GuildBagWindow.open(_ctx, _ctx.getGuildDirector().getGuild(), (GuildBagType)diginfo.bagType, GuildBagWindow.Mode.SHOP);
            GuildBagWindow.getInstance().setItemCallback(this);

            arsenalWindow = GuildBagWindow.getInstance();
        } else {
            arsenalWindow = new ArsenalWindow(_ctx) {
                @Override
                protected final ArsenalPanel createArsenalPanel () {
                    return new CrafterArsenalPanel();
                }
            };

            arsenalWindow.show();
        }
    }

    /**
     * Inner class so it can reach recipeWindow, ingredientsPanel and dialogInfo of the enclosing
     * dialog.
     */
    public final class CrafterArsenalPanel extends ArsenalPanel
    {
        public CrafterArsenalPanel ()
        {
            super(CrafterDialog.this._ctx);
        }

        @Override
        protected final void handleItemAction (ItemPanel.ItemEntry entry, Component item, ActionEvent event)
        {
            // A click is consumed by the first handler that accepts it; the ingredients panel is
            // only asked when the entry holds an item.
            if (recipeWindow.handleClick(entry)) {
                return;
            }

            Item clickedItem = entry.getItem();
            if (clickedItem != null && ingredientsPanel.offerItem(clickedItem)) {
                return;
            }

            super.handleItemAction(entry, item, event);
        }

        @Override
        protected final void removeHiddenGroups (
            List<ClientPanel.ItemListEntry<? extends ClientPanel.ItemSource>> groups)
        {
            // For the SPRITE group, the list is replaced with exactly three groups, minerals,
            // craft items and sprites, in that order; any other group keeps the default filtering.
            switch (((CrafterDialogInfo)dialogInfo).group) {
                case SPRITE:
                    groups.clear();
                    groups.add(createGroup(ItemCodes.Group.MINERAL));
                    groups.add(createGroup(ItemCodes.Group.CRAFT));
                    groups.add(createGroup(ItemCodes.Group.SPRITE));
                    break;

                default:
                    super.removeHiddenGroups(groups);
            }
        }
    }

    /**
     * Reacts only to additions to the "items" set. When the new item's config ref is still
     * waiting, its first matching entry is removed and the highlight is recomputed. Example: with
     * refs [A, B], gaining an A leaves [B] and highlights B's recipe.
     */
    private SetListener<Item> itemListener = new SetListener<Item>() {
        public final void entryAdded (EntryAddedEvent<Item> event) {
            if ("items".equals(event.getName())) {
                if (highlightRefs.remove(event.getEntry().getConfigRef())) {
                    refreshHighlight();
                }
            }
        }

        public final void entryUpdated (EntryUpdatedEvent<Item> event) {}
        public final void entryRemoved (EntryRemovedEvent<Item> event) {}
    };

    protected RecipeListPanel recipeWindow;
    protected CrafterView ingredientsPanel;
    /**
     * Either the shared guild bag window or this dialog's own arsenal window; null until
     * showArsenal runs.
     */
    private InventoryWindow arsenalWindow;

    /**
     * Refs still to be highlighted, in order; only the first one's recipe is shown.
     */
    protected List<ConfigReference<ItemConfig>> highlightRefs = Lists.newArrayList();
}
