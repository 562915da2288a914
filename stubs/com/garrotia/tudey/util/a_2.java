// Stand-in for the engine's ActiveAdvancer under its short name, written from this project's
// callers (they use its Activity as a_3).
package com.garrotia.tudey.util;

import com.garrotia.tudey.data.actor.Active;

public class a_2 extends ActiveAdvancer
{
    /** ActiveAdvancer.Activity under its short name. */
    public static class a_3 extends Activity
    {
        public a_3 (boolean allowsMovement, boolean allowsRotation, int duration)
        {
            super(allowsMovement, allowsRotation, duration);
        }
    }

    public a_2 (Environment environment, Active active, int timestamp)
    {
        super(environment, active, timestamp);
    }
}
