package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.MenuItem;
import com.garrotia.opengl.gui.PopupMenu;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Handles some common game specifics for menuitem actions.
 */
public abstract class ProjectXPopupMenu extends PopupMenu
    implements ActionListener
{
    public ProjectXPopupMenu (ProjectXContext ctx, Window parent)
    {
        super(ctx, parent);
        _ctx = ctx;
        // The menu listens to itself so every item's action is routed to doAction.
        addListener(this);
    }

    /**
     * Sets the special title of this menu, to be positioned differently
     * and in a different color and font.
     */
    protected void setTitle (String title)
    {
        Label nlabel = new Label(_ctx, title);
        nlabel.setStyleConfig("Menu/PlayerTitle");
        // The title is added as a fixed-size entry so layout does not stretch it.
        getItemContainer().add(nlabel, GroupLayout.FIXED);
    }

    /**
     * Adds a new menu item with the specified mapped action, using the
     * message manager to come up with the label.
     */
    public void addMenuItem (String bundle, String action)
    {
        // The label key is the action prefixed with "m.", e.g. action "invite" uses key
        // "m.invite".
        addMenuItem(bundle, "m." + action, action);
    }

    /**
     * Adds a new menu item with the specified mapped action and an icon,
     * using the message manager to come up with the label.
     */
    public void addMenuItem (String bundle, String action, Icon icon)
    {
        addMenuItem(new MenuItem(_ctx, _ctx.xlate(bundle, "m." + action), icon, action));
    }

    /**
     * Adds a new menu item with the specified label and mapped action,
     * using the message manager to come up with the label.
     */
    public void addMenuItem (String bundle, String text, String action)
    {
        addMenuItem(new MenuItem(_ctx, _ctx.xlate(bundle, text), action));
    }

    /**
     * Adds a new menu item with the specified label, icon, action and
     * action argument, using the message manager to come up with the label.
     */
    public void addMenuItem (
        String bundle, String text, Icon icon, String action, Object argument)
    {
        addMenuItem(new MenuItem(_ctx, _ctx.xlate(bundle, text), icon, action, argument));
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        // Only the action string is forwarded; any item argument is not passed to doAction.
        doAction(event.getAction());
    }

    /**
     * Handles the supplied action.
     */
    public abstract void doAction (String action);

    /** Reference to ProjectXContext, of course. */
    protected ProjectXContext _ctx;
}
