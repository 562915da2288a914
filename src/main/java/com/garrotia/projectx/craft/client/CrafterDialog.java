/*
 * Builds the crafting window from a layout file by swapping its "ingredients" and "recipes"
 * placeholders for live panels and wiring the recipes panel's dismiss button. Picking a recipe in
 * the recipes panel fills the ingredients panel. With crafter info the dialog stays modal and,
 * once added, opens an arsenal window whose item presses are first offered to the ingredient
 * slots. Without info it becomes a non-modal strip docked at the bottom of the screen. Removing
 * the dialog also closes that arsenal window.
 */
package com.garrotia.projectx.craft.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneDialog;
import com.garrotia.projectx.craft.data.CrafterDialogInfo;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ArsenalWindow;
import com.garrotia.projectx.item.client.BaseItemListPanel;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays a dialog for using a crafter.
 */
public class CrafterDialog extends SceneDialog
    implements ActionListener, ArsenalPanel.ShowItem
{
    /**
     * Configures the specified <code>ingredients</code> and <code>recipes</code> panels and adds
     * them to the specified <code>window</code>.
     */
    public static void configureRecipes (ProjectXContext ctx, IngredientsPanel ingredients,
        RecipesPanel recipes, UserInterfaceWindow window)
    {
        // Each new panel takes its placeholder's preferred size and then its place in the
        // placeholder's parent.
        Component oingredients = window.getComponent("ingredients");
        ingredients.setPreferredSize(oingredients.getPreferredSize(-1, -1));
        oingredients.getParent().replace(oingredients, ingredients);

        Component orecipes = window.getComponent("recipes");
        Dimension dimension = orecipes.getPreferredSize(-1, -1);
        // The recipes list keeps the placeholder's width but fills the display height less OFFSET
        // and 180, never below 535; a 900-high display gives 900 - 47 - 180 = 673, while 700 gives
        // 473 and so 535.
        int freespace = Math.max(535, ctx.getRoot().getDisplayHeight() - RecipesPanel.OFFSET - 180);
        dimension.height = freespace;
        recipes.setPreferredSize(dimension);
        orecipes.getParent().replace(orecipes, recipes);
    }

    /**
     * Creates a new crafter dialog.
     */
    public CrafterDialog (ProjectXContext ctx, ProjectXSceneView view, CrafterDialogInfo info)
    {
        super(ctx, view, "ui/recipes/interface.dat", info);

        _ingredients = new IngredientsPanel(ctx, info);
        // This dialog is passed as the item shower, so clicking the new-recipe notice opens that
        // item in the arsenal window.
        _recipes = new RecipesPanel(ctx, _ingredients, info, this);

        configureRecipes(ctx, _ingredients, _recipes, this);

        // The dismiss button belongs to the recipes panel's layout, so it can only be found after
        // that panel is built.
        _dismiss = (Button)_recipes.getComponent("dismiss");
        _dismiss.addListener(this);

        // Without crafter info the dialog only browses recipes; it is placed at the left edge, its
        // bottom kept OFFSET above the screen's, e.g. display 900 and height 400 give y = 900 -
        // 400 - 47 = 453.
        if (info == null) {
            setModal(false);
            _stretch = false;
            pack();
            setLocation(0, _ctx.getRoot().getDisplayHeight() - getHeight() - RecipesPanel.OFFSET);
        } else {
            pack();
        }
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _dismiss) {
            dismiss();
        }
    }

    // documentation inherited from interface ArsenalPanel.ShowItem
    public void showArsenalItem (Item item)
    {
        _ipanel.showItem(item);
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();

        // show the inventory panel once the current processing has finished
        if (_info != null) _ctx.getClient().getRunQueue().postRunnable(new Runnable() {
            public void run () {
                // The isAdded check skips opening the arsenal when the dialog was closed before
                // the queued task ran.
                if (isAdded()) showInventoryPanel();
            }
        });
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        // The arsenal window may already have been closed by the player, so it is dismissed only
        // while still added.
        if (_ipanel != null && _ipanel.isAdded()) {
            _ipanel.dismiss();
        }
    }

    protected void showInventoryPanel ()
    {
        _ipanel = new ArsenalWindow(_ctx) {
            // Overriding the factory makes the arsenal window use the crafter-aware panel below.
            @Override protected ArsenalPanel createArsenalPanel () {
                return new CrafterArsenalPanel();
            }
        };
        _ipanel.show();
    }

    protected class CrafterArsenalPanel extends ArsenalPanel
    {
        public CrafterArsenalPanel ()
        {
            super(CrafterDialog.this._ctx);
        }

        @Override protected void itemPressed (
            BaseItemListPanel.ItemInfo info, Component comp, ActionEvent event)
        {
            Item item = info.getItem();
            // A special ingredient slot gets the first chance at a pressed item; only when none
            // accepts it does the arsenal's normal press handling run.
            if (item != null && _ingredients.maybeUseItem(item)) {
                return;
            }
            super.itemPressed(info, comp, event);
        }
    }

    /**
     * The arsenal window opened next to the dialog; it stays null until showInventoryPanel runs,
     * which happens only when crafter info is present.
     */
    protected ArsenalWindow _ipanel;

    /** The dismiss button. */
    protected Button _dismiss;

    /** A panel that displays previously-learned recipes. */
    protected RecipesPanel _recipes;

    /** A panel that displays the ingredients needed for the selected recipe. */
    protected IngredientsPanel _ingredients;
}
