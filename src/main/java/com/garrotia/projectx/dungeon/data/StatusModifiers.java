package com.garrotia.projectx.dungeon.data;

import com.garrotia.io.SimpleStreamableObject;

/**
 * Modifier values resulting from status conditions.
 */
public class StatusModifiers extends SimpleStreamableObject
{
    /** Modifies member movement speed. */
    public float speedModifier = 1f;

    /** Modifies member attack speed. */
    public float attackSpeedModifier = 1f;

    /** Modifies member attack damage dealt. */
    public float attackDamageModifier = 1f;

    /** Modifies member defense. */
    public float defenseModifier = 1f;

    /** Modifies member healing. */
    public float healModifier = 1f;

    /** Indicates that the member can or cannot move. */
    public boolean canMove = true;

    /** Indicates that the member can or cannot rotate. */
    public boolean canRotate = true;

    /** Indicates that the member can or cannot defend. */
    public boolean canDefend = true;

    /** Indicates that the member is asleep. */
    public boolean asleep = false;

    /** Indicates that the member is shocked. */
    public boolean shocked = false;
}
