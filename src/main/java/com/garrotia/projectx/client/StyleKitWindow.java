/*
 * Builds a titled menu with one entry per costume in the player's inventory, and wears the chosen
 * costume when its entry fires the style_kit action.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.MenuItem;
import com.garrotia.opengl.gui.Window;
import com.garrotia.projectx.client.ui.ActionPanel;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The menu of the knight's style kit: the costumes the player holds. Choosing one wears it
 * through {@link StyleKitHelper}.
 */
public class StyleKitWindow extends ActionPanel
{
    public StyleKitWindow (ProjectXContext ctx, Window parent)
    {
        super(ctx, parent);
        setTitle(ctx.xlate("projectx", "m.style_kit"));
        for (Item item : ctx.getPlayerObject().items) {
            ItemCodes.Group group = item.getOriginal(ctx.getConfigManager()).getGroup();
            // The trinket-or-costume test also admits plain trinkets, so they are excluded here
            // and only costume groups are listed.
            if (group.isTrinketOrCostume() && group != ItemCodes.Group.TRINKET) {
                addMenuItem(new MenuItem(ctx, item.getDisplayName(ctx), null, "style_kit", item));
            }
        }
    }

    @Override
    public void handleAction (String action, Object arg)
    {
        // Other actions are ignored; the argument is the item given to the menu entry.
        if (action.equals("style_kit")) {
            StyleKitHelper.applyStyleKit(_ctx, arg);
        }
    }
}
