package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Agent;
import com.garrotia.util.U;

/**
 * Stores sprite data to be drawn as part of an actor.
 */
public class SpriteActor extends Agent
{
    /**
     * Returns the sprite this actor's drawing.
     */
    public final BattleSprite getSprite ()
    {
        return _sprite;
    }

    /**
     * Returns the id of the knight associated with this actor.
     */
    public final int getKnightId ()
    {
        return _knightId;
    }

    /**
     * Returns whether or not this actor is following.
     */
    public final boolean isFollow ()
    {
        return _follow;
    }

    /**
     * Returns the next skill time at the given index.
     */
    public final int getNextSkill (int index)
    {
        // The index must be 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
        return _nextSkill[index];
    }

    public final int getMinNextSkill ()
    {
        // Starts at the maximum int so that any stored time is smaller; it would only stay there
        // if the array were empty.
        int nextSkill = Integer.MAX_VALUE;
        for (int i : _nextSkill) {
            nextSkill = Math.min(nextSkill, i);
        }
        return nextSkill;
    }

    /**
     * Returns the shield health.
     */
    public final int getShieldHealth ()
    {
        return _shieldHealth;
    }

    public final int getShieldMaxHealth ()
    {
        return _shieldMaxHealth;
    }

    public final String getShieldPower ()
    {
        return _shieldPower;
    }

    @Override
    public final void a (ConfigManager cfgmgr, PreloadableSet set)
    {
        super.a(cfgmgr, set);

        // The sprite is optional, and a null sprite just skips the sprite preload.
        if (_sprite != null) {
            _sprite.preload(cfgmgr, set);
        }
    }

    /**
     * Creates a new sprite actor.
     */
    public SpriteActor (ConfigReference<ActorConfig> ref, int tx, int ty, Vector2f translation,
            float rotation)
    {
        super(ref, tx, ty, translation, rotation);
    }

    /**
     * Mirror constructor.
     */
    public SpriteActor ()
    {
    }

    /** The main sprite this actor's drawing. */
    @U
    protected BattleSprite _sprite;

    /**
     * Zero means no knight has been assigned.
     */
    protected int _knightId = 0;

    /** Whether or not this actor is following. */
    protected boolean _follow;

    /** Next skill times. */
    protected int[] _nextSkill = new int[3];

    protected int _shieldHealth = 0;
    protected int _shieldMaxHealth = 0;

    /**
     * Null until a shield power is assigned.
     */
    protected String _shieldPower;
}
