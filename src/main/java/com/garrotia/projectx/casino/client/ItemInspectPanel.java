package com.garrotia.projectx.casino.client;

import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Inspects the player's own knight: shows their equipment in the character window, as the
 * inspection of another player shows theirs. The panel shows itself when created.
 */
public class ItemInspectPanel
{
    /**
     * @param full whether every equipment slot is shown, rather than only the visible pieces.
     */
    public ItemInspectPanel (ProjectXContext ctx, boolean full)
    {
        // The panel keeps no state: creating it builds the player's equipment and passes it
        // straight to the controller.
        ClientController.get(ctx).showEquipment(
            ctx.getPlayerObject().createPlayerEquipment(full));
    }
}
