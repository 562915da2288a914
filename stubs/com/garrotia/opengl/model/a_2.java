// Stand-in for the engine's short name of Animation, written from this project's callers.
package com.garrotia.opengl.model;

public class a_2 extends Animation
{
    /** Sets a factor applied to the animation's speed. */
    public void setSpeedModifier (float modifier)
    {
        _speedModifier = modifier;
    }

    protected float _speedModifier = 1f;
}
