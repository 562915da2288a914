// Stand-in for the maker's Swing controller base, written from this project's callers: receives
// actions and handles them in handleAction.
package com.samskivert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class Controller
    implements ActionListener
{
    public void actionPerformed (ActionEvent action)
    {
        handleAction(action);
    }

    /** Handles the action; returns false if it is not one of this controller's. */
    public boolean handleAction (ActionEvent action)
    {
        return handleAction(action.getSource(), action.getActionCommand(), null);
    }

    /** Handles the named action from the source; returns false if it is not one of this
     * controller's. */
    public boolean handleAction (Object source, String action, Object arg)
    {
        return false;
    }
}
