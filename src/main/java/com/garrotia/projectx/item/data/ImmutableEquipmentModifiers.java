/*
 * Holds a fixed snapshot of four equipment modifiers: charge time, speed, attack speed and
 * defending speed. Values are set once by a constructor, either given directly, copied from a
 * mutable EquipmentModifiers, or all zero, and afterwards are only read through the getters.
 */
package com.garrotia.projectx.item.data;

import com.garrotia.io.SimpleStreamableObject;

public class ImmutableEquipmentModifiers extends SimpleStreamableObject
{
    public ImmutableEquipmentModifiers (float chargeTime, float speed,
            float attackSpeed, float defendingSpeed)
    {
        _chargeTime = chargeTime;
        _speed = speed;
        _attackSpeed = attackSpeed;
        _defendingSpeed = defendingSpeed;
    }
    
    public ImmutableEquipmentModifiers (EquipmentModifiers mods)
    {
        // The four values are copied at construction, so later changes to mods do not reach this
        // object.
        this(mods.chargeTime, mods.speed, mods.attackSpeed, mods.defendingSpeed);
    }
    
    public ImmutableEquipmentModifiers ()
    {
        this(0, 0, 0, 0);
    }
    
    @Override 
    public String toString ()
    {
        return "chargeTime=" + _chargeTime +
               ", _speed=" + _speed +
               ", attackSpeed=" + _attackSpeed +
               ", defendingSpeed=" + _defendingSpeed;
    }
    
    public final float getChargeTime ()
    {
        return _chargeTime;
    }
    
    public final float getSpeed ()
    {
        return _speed;
    }
    
    public final float getAttackSpeed ()
    {
        return _attackSpeed;
    }
    
    public final float getDefendingSpeed ()
    {
        return _defendingSpeed;
    }

    /**
     * Final fields keep every instance unchanged after construction.
     */
    protected final float _chargeTime;
    protected final float _speed;
    protected final float _attackSpeed;
    protected final float _defendingSpeed;
}
