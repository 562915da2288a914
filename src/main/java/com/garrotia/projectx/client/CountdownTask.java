package com.garrotia.projectx.client;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

/**
 * Counts down the seconds left on the dialog.
 */
final class CountdownTask extends Interval
{
    CountdownTask (OptionsDialog.ConfirmModeChangeDialog dialog, RunQueue queue)
    {
        super(queue);
        _dialog = dialog;
    }

    @Override // documentation inherited
    public final void expired ()
    {
        // Once the dialog is gone, the interval stops without touching the countdown.
        if (!_dialog.isAdded()) {
            // the dialog has been dismissed
            cancel();
            return;
        }
        // Decrements before testing: starting at 3, ticks one and two update the message to 2 and
        // 1, and tick three finishes.
        if (--_dialog.countdownSeconds == 0) {
            // the countdown is complete
            _dialog.dismiss();
            // The dialog is dismissed and the interval cancelled before countdownExpired runs.
            cancel();
            _dialog.countdownExpired();
        } else {
            _dialog.updateMessage();
        }
    }

    private OptionsDialog.ConfirmModeChangeDialog _dialog;
}
