/*
 * Builds a popup that pairs a recipe list with an ingredients view. The constructor creates a
 * CrafterView, hands it to a RecipeListPanel so that list selections drive it, and swaps both into
 * the layout's placeholders. The view re-packs the popup whenever its visibility changes, and each
 * pack repositions the popup vertically for its new height.
 */
package com.garrotia.projectx.craft.accessory;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.aC;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.item.client.InventoryItemPanel.ItemCallback;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays available recipes.
 */
public final class CraftRecipesPopup extends aC
{
    /**
     * Puts the ingredients and recipes panels in place of the dialog's placeholders.
     */
    public static void layoutPanels (
            ProjectXContext ctx, CrafterView ingredientsPanel, RecipeListPanel recipesPanel,
            aC dialog)
    {
        Component ingredients = dialog.getComponent("ingredients");
        ingredients.getParent().replace(ingredients, ingredientsPanel);

        Component recipes = dialog.getComponent("recipes");
        // Keeps the panel's preferred width but fixes its height to the client panel height, so
        // the list's size does not follow its contents.
        com.garrotia.opengl.gui.util.Dimension royale = recipesPanel.getPreferredSize(-1, -1);
        royale.height = ClientController.getPanelHeight(ctx);
        recipesPanel.setPreferredSize(royale);
        recipes.getParent().replace(recipes, recipesPanel);
    }

    /** Creates the interface, finds and fills out various components. */
    public CraftRecipesPopup (final ProjectXContext ctx, final ItemCallback callback)
    {
        super(ctx, false, "ui/recipes/interface_popup.dat");
        getComponent("ingredients");

        _craftDialog = new CrafterView(ctx) {
            @Override
            public final void setVisible (boolean vis) {
                // Re-packs only on an actual change, because the popup's size depends on whether
                // this view is shown.
                if (vis != _visible) {
                    super.setVisible(vis);
                    CraftRecipesPopup.this.pack();
                }
            }
        };
        _recipePanel = new RecipeListPanel(ctx, _craftDialog, null, callback);
        layoutPanels(ctx, _craftDialog, _recipePanel, this);
        _recipePanel.addListener$77688d7e("dismiss", dismissListener());

        pack();
        ctx.getRoot().addWindow(this, true);
        invalidate();
    }

    @Override
    public final void pack (int width, int height)
    {
        super.pack(width, height);
        // position the popup vertically
        setLocation(0, ClientController.getPopupY((ProjectXContext) _ctx$2c98ba92, getHeight()));
    }

    private RecipeListPanel _recipePanel;
    private CrafterView _craftDialog;
}
