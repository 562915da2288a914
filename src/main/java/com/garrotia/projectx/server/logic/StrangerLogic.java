package com.garrotia.projectx.server.logic;

import com.garrotia.projectx.data.actor.Stranger;
import com.garrotia.tudey.data.actor.Active;
import com.garrotia.tudey.server.logic.AgentLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.util.ActiveAdvancer;
import com.garrotia.tudey.util.ActorAdvancer;

import java.util.Map;

/**
 * Handles server-side aspects of the stranger entity.
 */
public class StrangerLogic extends AgentLogic
{
    /** Causes the stranger to say hello. */
    public static final String HELLO = "hello";

    /** Causes the stranger to say goodbye. */
    public static final String GOODBYE = "goodbye";

    @Override
    public void signal (int timestamp, Logic source, String name)
    {
        // The superclass sees every signal, including ones this class ignores below.
        super.signal(timestamp, source, name);

        // determine the next activity (1: hello, 2: goodbye)
        int nactivity;
        if (name.equals(HELLO)) {
            nactivity = 1;

        } else if (name.equals(GOODBYE)) {
            nactivity = 2;

        } else {
            return;
        }

        // do nothing if we're already engaging in an activity
        Stranger stranger = (Stranger)_actor;
        int oactivity = stranger.getActivity();
        // Ignored while a turn is pending or while a hello or goodbye is already playing. This
        // stops a second signal from replacing the queued one.
        if (_pendingActivity != 0 || oactivity == 1 ||
            oactivity == 2) {
            return;
        }

        // store the pending activity and turn to face the source
        _pendingActivity = nactivity;
        // The activity does not start here. It starts in reachedTargetRotation once the turn
        // finishes.
        face(source);
    }

    @Override
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        super.transfer(source, refs);
        // Carries a queued activity across the transfer, so a greeting requested mid-turn is not
        // lost. The source must be a StrangerLogic or the cast fails.
        _pendingActivity = ((StrangerLogic)source)._pendingActivity;
    }

    // documentation inherited
    protected ActorAdvancer createAdvancer ()
    {
        // Activity ids 1 and 2 must match the values assigned in signal.
        return new ActiveAdvancer(this, (Active)_actor, _actor.getCreated()) {
            {
                // durations of the hello and goodbye activities
                _activities.put(1, new Activity(2667));
                _activities.put(2, new Activity(1900));
            }
        };
    }

    // documentation inherited
    protected void reachedTargetRotation ()
    {
        super.reachedTargetRotation();

        // begin the pending activity, if any
        if (_pendingActivity != 0) {
            ((Stranger)_actor).setActivity(_pendingActivity, _scenemgr.getNextTimestamp());
            // Cleared after starting, so new signals are accepted again once the activity ends.
            _pendingActivity = 0;
        }
    }

    /** The activity we aim to assume next (0 for none). */
    protected int _pendingActivity;
}
