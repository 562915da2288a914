/*
 * Timer that, once expired runs, re-enables every control of the RedeemCodePanel held by the
 * RedeemCodeListener that created it.
 */
package com.garrotia.projectx.reward.redeem;

import com.samskivert.util.E;
import com.samskivert.util.al;

final class RedeemResetTimer extends
                             E
{
    private RedeemCodeListener panel;

    RedeemResetTimer (RedeemCodeListener redeemcodelistener, al runqueue)
    {
        super(runqueue);
        panel = redeemcodelistener;
    }

    @Override
    public final void expired ()
    {
        panel.redeemPanel.enable(true);
    }
}
