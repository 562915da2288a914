// Stand-in for the engine's Active, written from this project's callers: a mobile actor that
// performs activities (an id and the time it started).
package com.garrotia.tudey.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.util.ActiveAdvancer;
import com.garrotia.tudey.util.ActorAdvancer;

/**
 * Holds an activity id and start time, marks the actor dirty on each change, and keeps the old
 * start time when only the activity is set.
 */
public class Active extends Mobile
{
    public Active (ConfigReference<ActorConfig> config, int id, int created,
        Vector2f translation, float rotation)
    {
        super(config, id, created, translation, rotation);
    }

    public Active ()
    {
    }

    public void setActivity (int activity, int started)
    {
        _activity = activity;
        _activityStarted = started;
        setDirty(true);
    }

    public void setActivity (int activity) { setActivity(activity, _activityStarted); }
    public int getActivity () { return _activity; }
    public int Ps () { return getActivity(); }
    public void setActivityStarted (int started) { _activityStarted = started; setDirty(true); }
    public int getActivityStarted () { return _activityStarted; }
    public int Pt () { return getActivityStarted(); }

    @Override
    public ActorAdvancer createAdvancer (ActorAdvancer.Environment env, int timestamp)
    {
        return new ActiveAdvancer(env, this, timestamp);
    }

    protected int _activity, _activityStarted;
}
