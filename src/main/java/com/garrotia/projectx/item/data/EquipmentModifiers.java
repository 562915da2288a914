package com.garrotia.projectx.item.data;

import com.garrotia.io.SimpleStreamableObject;

/**
 * Mutable holder of equipment modifier values, streamed as a simple object.
 */
public class EquipmentModifiers extends SimpleStreamableObject
{
    /** Modifier to charge time. */
    public float chargeTime;

    /** Modifier to speed. */
    public float speed;

    /** Modifier to attack speed. */
    public float attackSpeed;

    /** Modifier to defend speed. */
    public float defendingSpeed;
}
