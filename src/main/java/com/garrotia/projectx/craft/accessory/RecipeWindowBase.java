/*
 * A recipe list meant to sit inside another panel. It uses a contained-mode panel config, hides
 * the header and notice, and clears the container's style and preferred size so the host layout
 * decides them. It stores no setting keys and does nothing on selection updates, so concrete
 * subclasses supply the rest.
 */
package com.garrotia.projectx.craft.accessory;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Component;
import com.garrotia.projectx.client.ClientPanel;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * Base class for recipe lists shown inside another panel.
 */
public abstract class RecipeWindowBase extends RecipeListPanel
{
    /**
     * Construct base of a recipe window.
     */
    protected RecipeWindowBase (final ProjectXContext ctx,
                                CrafterView ingredientsPanel)
    {
        super(ctx, new ClientPanel.PanelConfig(false, "recipes") {
            @Override
            public final String getMode () {
                return "Contained";
            }
        }, null, null, null);

        setVisible("header", false);
        _notice.setVisible(false);

        Component container = getComponent("container");
        container.setStyleConfig((ConfigReference)null);
        container.setPreferredSize(null);
    }

    @Override
    protected final List<String> getSettingKeys ()
    {
        return null;
    }

    @Override
    protected final void updateSelection ()
    {
        // nothing to update
    }
}
