package com.garrotia.projectx.dungeon.data;

import com.garrotia.io.SimpleStreamableObject;

/**
 * An immutable set of modifiers from status effects.
 */
public class ImmutableStatusModifiers extends SimpleStreamableObject
{
    /**
     * Creates a new set of status modifiers with the supplied data.
     */
    public ImmutableStatusModifiers (
        float speedModifier, float attackSpeedModifier, float attackDamageModifier,
        float defenseModifier, float healModifier, boolean canMove,
        boolean canRotate, boolean canDefend, boolean asleep, boolean shocked)
    {
        // All fields are final, so an instance never changes after it is built.
        _speedModifier = speedModifier;
        _attackSpeedModifier = attackSpeedModifier;
        _attackDamageModifier = attackDamageModifier;
        _defenseModifier = defenseModifier;
        _healModifier = healModifier;
        _canMove = canMove;
        _canRotate = canRotate;
        _canDefend = canDefend;
        _asleep = asleep;
        _shocked = shocked;
    }

    /**
     * Creates a set of immutable status modifiers from the values specified by the supplied
     * mutable instance.
     */
    public ImmutableStatusModifiers (StatusModifiers mod)
    {
        // Takes a snapshot of the mutable values. Later changes to mod do not show up here.
        this(mod.speedModifier, mod.attackSpeedModifier, mod.attackDamageModifier,
            mod.defenseModifier, mod.healModifier, mod.canMove, mod.canRotate, mod.canDefend,
            mod.asleep, mod.shocked);
    }

    /**
     * Creates a default instance with no modifiers or restrictions.
     */
    public ImmutableStatusModifiers ()
    {
        // Multipliers of 1 and every action allowed make this the neutral, no-effect state.
        this(1f, 1f, 1f, 1f, 1f, true, true, true, false, false);
    }

    /**
     * Returns the speed modifier.
     */
    public float getSpeedModifier ()
    {
        return _speedModifier;
    }

    /**
     * Returns the attack speed modifier.
     */
    public float getAttackSpeedModifier ()
    {
        return _attackSpeedModifier;
    }

    /**
     * Returns the attack damage modifier.
     */
    public float getAttackDamageModifier ()
    {
        return _attackDamageModifier;
    }

    /**
     * Returns the defense modifier.
     */
    public float getDefenseModifier ()
    {
        return _defenseModifier;
    }

    /**
     * Returns the heal modifier.
     */
    public float getHealModifier ()
    {
        return _healModifier;
    }

    /**
     * Returns whether the entity is allowed to move.
     */
    public boolean canMove ()
    {
        return _canMove;
    }

    /**
     * Returns whether the entity is allowed to rotate.
     */
    public boolean canRotate ()
    {
        return _canRotate;
    }

    /**
     * Returns whether the entity is allowed to defend.
     */
    public boolean canDefend ()
    {
        return _canDefend;
    }

    /**
     * Returns whether the entity is asleep.
     */
    public boolean isAsleep ()
    {
        return _asleep;
    }

    /**
     * Returns whether the entity is shocked.
     */
    public boolean isShocked ()
    {
        return _shocked;
    }

    /** The modifier on the entity's speed. */
    protected final float _speedModifier;

    /** The modifier on the entity's attack speed. */
    protected final float _attackSpeedModifier;

    /** The modifier on the entity's attack damage. */
    protected final float _attackDamageModifier;

    /** The modifier on the entity's defense. */
    protected final float _defenseModifier;

    /** The modifier on the entity's healing effects. */
    protected final float _healModifier;

    /** Whether or not the entity is allowed to move. */
    protected final boolean _canMove;

    /** Whether or not the entity is allowed to rotate. */
    protected final boolean _canRotate;

    /** Whether or not the entity is allowed to defend. */
    protected final boolean _canDefend;

    /** Sleep flag. */
    protected final boolean _asleep;

    /** Shock flag. */
    protected final boolean _shocked;
}
