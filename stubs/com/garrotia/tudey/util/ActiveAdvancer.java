// Stand-in for the engine's ActiveAdvancer, written from this project's callers: advances an
// active actor, ending each activity after its duration.
package com.garrotia.tudey.util;

import com.garrotia.tudey.data.actor.Active;
import com.garrotia.tudey.data.actor.Mobile;

import java.util.HashMap;
import java.util.Map;

public class ActiveAdvancer extends MobileAdvancer
{
    /** An activity: how long it lasts and whether the actor may move during it. */
    public static class Activity
    {
        public Activity (int duration)
        {
            this(false, duration);
        }

        public Activity (boolean allowsMovement, int duration)
        {
            this(allowsMovement, false, duration);
        }

        public Activity (boolean allowsMovement, boolean allowsRotation, int duration)
        {
            _allowsMovement = allowsMovement;
            _allowsRotation = allowsRotation;
            _duration = duration;
        }

        public boolean allowsMovement () { return _allowsMovement; }
        public boolean allowsRotation () { return _allowsRotation; }
        public int getDuration () { return _duration; }

        /** Called on each input while the activity runs. */
        public void updateInput ()
        {
        }

        protected boolean _allowsMovement, _allowsRotation;
        protected int _duration;
    }

    public ActiveAdvancer (Environment environment, Active active, int timestamp)
    {
        super(environment, active, timestamp);
        _active = active;
    }

    @Override
    protected void step (float elapsed, int timestamp)
    {
        Activity activity = _activities.get(_active.getActivity());
        if (activity != null &&
                timestamp - _active.getActivityStarted() >= activity.getDuration()) {
            _active.setActivity(0, timestamp);
            activity = null;
        }
        if (activity != null && !activity.allowsMovement() && _active.isSet(Mobile.MOVING)) {
            return;
        }
        super.step(elapsed, timestamp);
    }

    protected Active _active;
    protected Map<Integer, Activity> _activities = new HashMap<Integer, Activity>();
}
