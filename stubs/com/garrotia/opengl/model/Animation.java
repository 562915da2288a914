// Stand-in for the engine's Animation (an animation of a model); has no frames, so it ends at the
// model's next tick, written from this project's callers.
package com.garrotia.opengl.model;

public class Animation
{
    public void start ()
    {
        _playing = true;
        _completed = false;
    }

    public void stop ()
    {
        _playing = false;
    }

    public boolean isPlaying ()
    {
        return _playing;
    }

    public boolean hasCompleted ()
    {
        return _completed;
    }

    public void setSpeed (float speed)
    {
        _speed = speed;
    }

    /** Sets the animation's config by name, path and arguments (key, value, ...). */
    public void setConfig (String name, String path, Object... args)
    {
        _name = name;
        _path = path;
        _args = args;
    }

    /** Advances the animation: with no frames, one that is playing completes. */
    public void tick (float elapsed)
    {
        if (_playing) {
            _playing = false;
            _completed = true;
        }
    }

    protected boolean _playing, _completed;
    protected float _speed = 1f;
    protected String _name, _path;
    protected Object[] _args;
}
