/*
 * Ends a CraftProgressDialog's minimum delay on the run queue and reveals any result already
 * received.
 */
package com.garrotia.projectx.craft.accessory;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

final class SuccessTimer extends Interval
{
    private CraftProgressDialog dialog;
    
    SuccessTimer (CraftProgressDialog dialog, RunQueue rq) {
        super(rq);
        this.dialog = dialog;
    }
    
    @Override
    public final void expired()
    {
        // Set first so a result arriving later is shown at once by setResult or setFailure.
        dialog.resultReady = true;
        
        // display the success or failure
        if (dialog._itemId > -1) {
            dialog.showSuccess();
        } else if (dialog.failureMessage != null) {
            dialog.showFailure();
        }
    }
}
