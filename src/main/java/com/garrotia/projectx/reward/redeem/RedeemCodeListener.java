/*
 * Handles the outcome of one redeem attempt started by RedeemCodePanel: aN switches the panel to
 * its success view, while aq shows the translated cause in the status label and schedules a
 * RedeemResetTimer that re-enables the panel's controls.
 */
package com.garrotia.projectx.reward.redeem;

import com.garrotia.presents.client.F;

final class RedeemCodeListener
implements
F
{
    final RedeemCodePanel redeemPanel;

    RedeemCodeListener (RedeemCodePanel redeemcodepanel)
    {
        redeemPanel = redeemcodepanel;
    }

    public final void aN (Object result)
    {
        redeemPanel.showRedeemed();
    }

    public final void aq (String cause)
    {
        redeemPanel.statusLabel.setStatus(((RedeemCodePanel)redeemPanel)._ctx.xlate("redeem",
                                          cause), true);
        // re-enable the controls after a second
        RedeemResetTimer resettimer = new RedeemResetTimer(this,
                                           ((RedeemCodePanel)redeemPanel)._ctx.getApp().getRunQueue());
        resettimer.schedule(1000L);
    }
}
