// Stand-in for the engine's PawnAdvancer, written from this project's callers: advances a
// pawn by the player's input frames.
package com.garrotia.tudey.util;

import com.garrotia.tudey.data.InputFrame;
import com.garrotia.tudey.data.actor.Mobile;
import com.garrotia.tudey.data.actor.Pawn;

public class PawnAdvancer extends ActiveAdvancer
{
    /** Whether the server takes the translation that clients report in their input. */
    public static boolean acceptInputTranslation;

    public PawnAdvancer (Environment environment, Pawn pawn, int timestamp)
    {
        super(environment, pawn, timestamp);
        _pawn = pawn;
    }

    /** Advances to the frame's time and applies its input. */
    public void advance (InputFrame frame)
    {
        advance(frame.getTimestamp());
        _frame = frame;
        updateInput();
    }

    /** Applies the current input frame. */
    protected void updateInput ()
    {
        if (canRotate()) {
            _pawn.setRotation(_frame.getRotation());
        }
        _pawn.setDirection(_frame.getDirection());
        _pawn.set(Mobile.MOVING, _frame.isSet(InputFrame.MOVE));
        Activity activity = _activities.get(_pawn.getActivity());
        if (activity != null) {
            activity.updateInput();
        }
    }

    /** Whether the pawn may turn now. */
    protected boolean canRotate ()
    {
        Activity activity = _activities.get(_pawn.getActivity());
        return activity == null || activity.allowsRotation() || activity.allowsMovement();
    }

    protected Pawn _pawn;
    protected InputFrame _frame;
}
