/*
 * Hides its weapon switch panel when it expires; the panel schedules it for 900 ms after each
 * switch, on the client run queue.
 */
package com.garrotia.projectx.dungeon.client;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

/**
 * Hides the weapon switcher when it expires.
 */
class WeaponSwitchHideInterval extends Interval
{
    WeaponSwitchHideInterval (WeaponSwitchPanel owner, RunQueue runQueue)
    {
        super(runQueue);
        _owner = owner;
    }

    @Override // from Interval
    public void expired ()
    {
        _owner.setVisible(false);
    }

    private WeaponSwitchPanel _owner;
}
