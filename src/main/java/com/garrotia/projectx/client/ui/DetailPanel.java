package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Brings a component to the player's attention: gives it the keyboard focus and scrolls it (or
 * one of its children) into view.
 */
public class DetailPanel
{
    public DetailPanel (ProjectXContext ctx)
    {
        _ctx = ctx;
    }

    /**
     * Gives the component the focus and scrolls it into view.
     */
    public void focus (Component comp)
    {
        // Kept even when null or not added, so scrollTo can search it later.
        _current = comp;
        // A component outside the hierarchy is neither scrolled nor focused.
        if (comp != null && comp.isAdded()) {
            comp.scrollRectToVisible(0, 0, comp.getWidth(), comp.getHeight());
            comp.requestFocus();
        }
    }

    public void showAt (Component comp)
    {
        focus(comp);
    }

    public void showDetails (Component comp)
    {
        focus(comp);
    }

    /**
     * Scrolls into view the child of the current component whose "id" property is the given id.
     */
    public void scrollTo (Object id)
    {
        // Searches depth first from the current component; nothing happens after hide() or when no
        // child matches.
        Component child = find(_current, id);
        if (child != null) {
            child.scrollRectToVisible(0, 0, child.getWidth(), child.getHeight());
        }
    }

    /**
     * Forgets the current component.
     */
    public void hide ()
    {
        _current = null;
    }

    protected static Component find (Component comp, Object id)
    {
        // The id must not be null, since equals is called on it. A component is checked before its
        // children, so the current component itself can match.
        if (comp == null || id.equals(comp.getProperty("id"))) {
            return comp;
        }
        if (comp instanceof Container) {
            Container cont = (Container)comp;
            for (int ii = 0, nn = cont.getComponentCount(); ii < nn; ii++) {
                Component found = find(cont.getComponent(ii), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected ProjectXContext _ctx;

    /** The component last brought to attention. */
    protected Component _current;
}
