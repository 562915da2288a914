package com.garrotia.projectx.server.logic;

import com.garrotia.projectx.config.ActionDesc;
import com.garrotia.tudey.server.logic.Logic;

/**
 * An interface implemented by logic objects that can be activated to perform an action.
 */
public interface Actionable
{
    /**
     * Returns the signal to send when activated.
     */
    public String getActionableSignal (Logic logic);

    /**
     * Returns a description of the actionable item.
     */
    public ActionDesc getActionDesc ();
}
