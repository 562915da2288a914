package com.garrotia.opengl.gui.util;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

// Stand-in for the GUI toolkit's controller helpers, written from this project's callers: an
// action posted from a component goes to the nearest component above it that handles actions.
public class ControllerUtil
{
    /** Posts every action it hears from its source's place in the hierarchy. */
    public static final ActionListener DISPATCHER = new ActionListener() {
        public void actionPerformed (ActionEvent event) {
            Object source = event.getSource();
            if (source instanceof Component) {
                post((Component)source, event);
            }
        }
    };

    public static boolean postAction (Component source, String action)
    {
        return postAction(source, action, null);
    }

    public static boolean postAction (Component source, String action, Object argument)
    {
        return post(source, new ActionEvent(source, System.currentTimeMillis(), 0, action, argument));
    }

    protected static boolean post (Component source, ActionEvent event)
    {
        for (Component comp = source.getParent(); comp != null; comp = comp.getParent()) {
            if (comp instanceof ActionListener) {
                ((ActionListener)comp).actionPerformed(event);
                return true;
            }
        }
        return false;
    }
}
