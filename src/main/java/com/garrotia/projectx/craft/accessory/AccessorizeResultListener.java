/*
 * Handles the reply to an accessory craft request. A failure passes the cause's message to the
 * progress dialog. A success reports the result, clears the owning panel's ticket and selects the
 * item again by the id taken before the request.
 */
package com.garrotia.projectx.craft.accessory;

import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.ProjectXContext;

final class AccessorizeResultListener extends ButtonSet
{
    AccessorizeResultListener (
        AccessorizePanel panel, ProjectXContext ctx, String tableName, CraftProgressDialog dialog,
        long oldItem, String message)
    {
        super(ctx, tableName);
        this.owner = panel;
        this.dialog = dialog;
        this.accessoryId = oldItem;
        this.message = message;
    }

    @Override // from ButtonSet
    public void requestFailed (Exception cause)
    {
        dialog.setFailure(cause.getMessage());
    }

    @Override // from ButtonSet
    public void requestProcessed (Object result)
    {
        long newId = AccessorizeResultListener.this.accessoryId;
        // A zero result makes the dialog show the id taken at construction.
        dialog.setResult(
            ((Long)result).longValue() == 0 ? newId : ((Long)result).longValue(), message);

        // we also need to clear the currently applied ticket
        owner.setSelectedTicket((ItemConfig.Ticket)null, (Item)null);

        // re-select the updated item for additional application
        owner.selectAccessory((LevelItem)_ctx.getPlayerObject().items.get(newId));
    }

    private CraftProgressDialog dialog;

    private AccessorizePanel owner;

    private long accessoryId;

    private String message;
}
