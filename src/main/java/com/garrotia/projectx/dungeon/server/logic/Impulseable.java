package com.garrotia.projectx.dungeon.server.logic;

import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.data.actor.Impulse;

/**
 * Keeps track of the current impulse level.
 */
public interface Impulseable
{
    /**
     * Adds an impulse to the logic.
     */
    public void addImpulse (Impulse impulse);

    /**
     * Returns the current impulse level.
     */
    public int getImpulseLevel ();
    
    /**
     * Check if the logic is in a destroyed state
     */
    public boolean isDestroyed();

    /**
     * Gets the translation of this logic.
     */
    public Vector2f getTranslation ();
    
}
