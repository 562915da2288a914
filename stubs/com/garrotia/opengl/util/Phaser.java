// Stand-in for the engine's Phaser (a tick participant that runs named phases, each for a set
// time), written from this project's callers.
package com.garrotia.opengl.util;

import java.lang.reflect.Method;

/**
 * Built with pairs of phase name and duration in seconds. On each tick the method named by the
 * current phase (a no-argument method of the subclass) is called with {@link #_pct} set to the
 * progress through the phase and {@link #_cpct} to its complement; once the last phase is done,
 * {@link #completed} is called.
 */
public abstract class Phaser implements Tickable
{
    public Phaser (Object... phases)
    {
        _phases = phases;
    }

    public void tick (float elapsed)
    {
        if (_phase * 2 >= _phases.length) {
            return;
        }
        _elapsed += elapsed;
        float duration = ((Number)_phases[_phase * 2 + 1]).floatValue();
        _pct = (duration > 0f) ? Math.min(_elapsed / duration, 1f) : 1f;
        _cpct = 1f - _pct;
        callPhase((String)_phases[_phase * 2]);
        if (_pct >= 1f) {
            _elapsed -= duration;
            if (++_phase * 2 >= _phases.length) {
                completed();
            }
        }
    }

    /** Called when all phases are done. */
    protected void completed ()
    {
    }

    protected void callPhase (String name)
    {
        for (Class<?> clazz = getClass(); clazz != Phaser.class; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(name);
                method.setAccessible(true);
                method.invoke(this);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new RuntimeException("Phase " + name + " failed", e);
            }
        }
    }

    /** Progress through the current phase, from 0 to 1, and its complement. */
    protected float _pct, _cpct = 1f;

    protected Object[] _phases;
    protected int _phase;
    protected float _elapsed;
}
