package com.garrotia.projectx.client.ui;

import com.garrotia.crowd.client.PlaceView;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Root;

/**
 * Place view utility methods.
 */
public class PlaceViewUtil
{
    /**
     * Informs the supplied object, if it implements {@link PlaceView}, that
     * it is about to enter the specified place, and does the same for any
     * objects it contains, recursively.
     */
    public static void dispatchWillEnterPlace (
        Object root, PlaceObject plobj)
    {
        // The node itself is notified before its children, so a parent sees the event first.
        if (root instanceof PlaceView) {
            ((PlaceView)root).willEnterPlace(plobj);
        }
        // Root is checked first because its windows are reached through getWindow rather than
        // component children.
        if (root instanceof Root) {
            Root rroot = (Root)root;
            for (int ii = 0, nn = rroot.getWindowCount(); ii < nn; ii++) {
                dispatchWillEnterPlace(rroot.getWindow(ii), plobj);
            }
        } else if (root instanceof Container) {
            Container rcont = (Container)root;
            for (int ii = 0, nn = rcont.getComponentCount(); ii < nn; ii++) {
                dispatchWillEnterPlace(rcont.getComponent(ii), plobj);
            }
        }
    }

    /**
     * Informs the supplied object, if it implements {@link PlaceView}, that
     * it has left the specified place, and does the same for any
     * objects it contains, recursively.
     */
    public static void dispatchDidLeavePlace (Object root, PlaceObject plobj)
    {
        // Same order as entering: node first, then windows or children depth-first.
        if (root instanceof PlaceView) {
            ((PlaceView)root).didLeavePlace(plobj);
        }
        if (root instanceof Root) {
            Root rroot = (Root)root;
            for (int ii = 0, nn = rroot.getWindowCount(); ii < nn; ii++) {
                dispatchDidLeavePlace(rroot.getWindow(ii), plobj);
            }
        } else if (root instanceof Container) {
            Container rcont = (Container)root;
            for (int ii = 0, nn = rcont.getComponentCount(); ii < nn; ii++) {
                dispatchDidLeavePlace(rcont.getComponent(ii), plobj);
            }
        }
    }
}
