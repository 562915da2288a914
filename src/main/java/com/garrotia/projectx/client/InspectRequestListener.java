package com.garrotia.projectx.client;

import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.data.PlayerEquipment;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Receives the response to an inspect request, and displays the player's equipment.
 */
final class InspectRequestListener extends ChatEntryListener
{
    /**
     * requestProcessed casts the view to SceneView and the result to PlayerEquipment, so both must
     * hold when a response arrives.
     */
    InspectRequestListener (ProjectXContext ctx, String bundle)
    {
        super(ctx, bundle);
    }

    /**
     * Displays the player's equipment.
     */
    @Override // from ChatEntryListener
    public final void requestProcessed (Object result)
    {
        ((SceneView)_ctx.getApp().getView()).getHud().showEquipment(
            (PlayerEquipment)result);
    }
}
