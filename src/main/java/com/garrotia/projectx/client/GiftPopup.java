package com.garrotia.projectx.client;

import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Tells the player of a gift waiting in the mail and offers to open the mail.
 * The popup shows itself when created.
 */
public class GiftPopup extends ConfirmDialog
{
    public GiftPopup (ProjectXContext ctx, long mailId)
    {
        // The mail id is not kept. Confirming opens the mail tab, not that particular mail.
        super(ctx, "uplink", "m.retention_gift", "m.later", "m.open_mail");
        show();
    }

    @Override
    protected void onConfirm ()
    {
        ClientController ctrl = ClientController.getInstance(_ctx);
        // With no HUD controller there is no uplink to open, and confirming does nothing.
        if (ctrl != null) {
            ctrl.showUplink(UplinkWindow.Tab.MAIL);
        }
    }
}
