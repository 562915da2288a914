package com.garrotia.projectx.craft.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays a list of the player's known recipes.
 */
public class RecipesPopup extends UserInterfaceWindow
    implements ActionListener
{
    /**
     * Creates a new recipes popup.
     */
    public RecipesPopup (ProjectXContext ctx, ArsenalPanel.ShowItem si)
    {
        super(ctx, false, "ui/recipes/interface_popup.dat");

        // Result unused; the placeholder is looked up and replaced in configureRecipes.
        getComponent("ingredients");
        _ingredients = new IngredientsPanel(ctx) {
            @Override
            public void setVisible (boolean visible) {
                // Repacks the popup only when visibility actually changes, so its size follows the
                // ingredients panel.
                if (visible != _visible) {
                    super.setVisible(visible);
                    RecipesPopup.this.pack();
                }
            }
        };
        // No crafter info, so the list is browse-only with no confirm button.
        _recipes = new RecipesPanel(ctx, _ingredients, null, si);

        CrafterDialog.configureRecipes(ctx, _ingredients, _recipes, this);

        _dismiss = (Button)_recipes.getComponent("dismiss");
        _dismiss.addListener(this);

        // Packed before positioning so getHeight() is valid; placed 28 pixels from the left and
        // OFFSET above the bottom.
        pack();

        // position near the bottom left of the screen
        setLocation(28, ctx.getRoot().getDisplayHeight() - getHeight() - RecipesPanel.OFFSET);

        ctx.getRoot().addWindow(this, true);
        invalidate();
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _dismiss) {
            dismiss();
        }
    }

    /** The dismiss button. */
    protected Button _dismiss;

    /** A panel that displays previously-learned recipes. */
    protected RecipesPanel _recipes;

    /** A panel that displays the ingredients needed for the selected recipe. */
    protected IngredientsPanel _ingredients;
}
