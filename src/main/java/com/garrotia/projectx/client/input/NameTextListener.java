package com.garrotia.projectx.client.input;

import com.garrotia.opengl.gui.event.TextEvent;
import com.garrotia.opengl.gui.event.TextListener;
import com.garrotia.util.Name;

final class NameTextListener implements TextListener
{
    NameTextListener (ToggleItem item)
    {
        this.toggle = item;
    }

    public void textChanged(TextEvent event)
    {
        // Any delayed error or scheduled check for the previous text is cancelled first.
        toggle.cancelInterval();

        // do the synchronous name checks, displaying errors if there are any
        Name name = toggle.checkName(true);
        if (name == null) {
            return;
        } else if (toggle.statusByName.containsKey(name)) {
            return;
        }

        // schedule a check of the availability in 800 milliseconds
        toggle.showStatus("~", false, false);
        toggle._interval = new AvailabilityCheck(this, toggle._ctx.getClient().getRunQueue(), name);
        toggle._interval.schedule(800);
    }

    final ToggleItem toggle;
}
