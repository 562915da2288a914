/*
 * Calls CharacterCreator.cancelHelpBox when it expires on the given run queue, hiding the help box
 * after the delay selectPanel schedules.
 */
package com.garrotia.projectx.client;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

final class HelpBoxTimeout extends Interval
{
    HelpBoxTimeout (CharacterCreator creator, RunQueue runQueue) {
        super(runQueue);
        _creator = creator;
    }

    @Override
    public void expired () {
        _creator.cancelHelpBox();
    }

    private CharacterCreator _creator;
}
