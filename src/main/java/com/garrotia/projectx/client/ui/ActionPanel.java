package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.H;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.MenuItem;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * A popup menu of actions. A selected item's action and argument go to {@link #handleCommand},
 * which by default passes them on through {@link #handleAction}, {@link #j} and
 * {@link #linkActivated}, so a menu overrides whichever of these it handles.
 */
public class ActionPanel extends ProjectXPopupMenu
    implements MenuWindow
{
    public ActionPanel (ProjectXContext ctx, Window parent)
    {
        super(ctx, parent);
        _parent = parent;
        _msgs = ctx.getMessageManager().getBundle("projectx");
    }

    /**
     * Returns the window over which this menu was opened.
     */
    public Window getParentWindow ()
    {
        return _parent;
    }

    /**
     * Pops the menu up at the mouse position.
     */
    public void popup (boolean above)
    {
        // The mouse position is read from the root at the moment of the call.
        popup(_ctx.getRoot().getMouseX(), _ctx.getRoot().getMouseY(), above);
    }

    /**
     * Same as {@link #popup(boolean)}.
     */
    public void display (boolean above)
    {
        popup(above);
    }

    /**
     * Adds an item whose label is the translation of <code>m.ACTION</code>.
     */
    public H addAction (String bundle, String action)
    {
        // The label key is "m." plus the action; for example, action "trade" is labelled by
        // m.trade.
        return addLabeledAction(bundle, "m." + action, action);
    }

    /**
     * Adds an item with the translation of the given label.
     */
    public H addLabeledAction (String bundle, String label, String action)
    {
        // The item has no icon, and its action string is what handleCommand later receives.
        H item = new H(_ctx, _ctx.xlate(bundle, label), null, action);
        addMenuItem(item);
        return item;
    }

    /**
     * This adder and the ones below are other names for addAction or addLabeledAction and behave
     * the same.
     */
    public H addItem (String bundle, String action)
    {
        return addAction(bundle, action);
    }

    public H y (String bundle, String action)
    {
        return addAction(bundle, action);
    }

    public H createMenuItem (String bundle, String action)
    {
        return addAction(bundle, action);
    }

    public H addCommandButton (String bundle, String action)
    {
        return addAction(bundle, action);
    }

    public H addLabeledItem (String bundle, String label, String action)
    {
        return addLabeledAction(bundle, label, action);
    }

    public H addButton (String bundle, String label, String action)
    {
        return addLabeledAction(bundle, label, action);
    }

    /**
     * Adds an item whose action is a link, delivered to {@link #linkActivated}.
     */
    public H addLink (String bundle, String label, String url)
    {
        // The URL becomes the item's action, so it passes through handleCommand, handleAction and
        // j before linkActivated, and any of those can intercept it.
        return addLabeledAction(bundle, label, url);
    }

    /**
     * Adds an item with an icon and the translation of <code>m.ACTION</code>.
     */
    public H addIconButton (String bundle, String action, Icon icon)
    {
        H item = new H(_ctx, _ctx.xlate(bundle, "m." + action), icon, action);
        addMenuItem(item);
        return item;
    }

    public MenuItem addIconItem (String bundle, String action, Icon icon)
    {
        return addIconButton(bundle, action, icon);
    }

    /**
     * Adds a section header.
     */
    public Label addHeader (String bundle, String label)
    {
        // A header differs from a plain label only by the Menu/Header style.
        return addText(_ctx.xlate(bundle, label), "Menu/Header");
    }

    /**
     * Adds a line of text that cannot be selected.
     */
    public Label addLabel (String bundle, String label)
    {
        return addText(_ctx.xlate(bundle, label), null);
    }

    public Label addMessage (String bundle, String label)
    {
        return addLabel(bundle, label);
    }

    public Label B (String bundle, String label)
    {
        return addLabel(bundle, label);
    }

    /**
     * Adds a line of information text, translated if requested, in the given style.
     */
    public Label addInfoItem (String bundle, String text, boolean translate, String style)
    {
        // Untranslated text is shown exactly as given.
        return addText(translate ? _ctx.xlate(bundle, text) : text, style);
    }

    // from interface ActionListener
    @Override
    public void actionPerformed (ActionEvent event)
    {
        // Clicks and doAction both end in handleCommand; doAction passes a null argument.
        handleCommand(event.getAction(), event.getArgument());
    }

    @Override
    public void doAction (String action)
    {
        handleCommand(action, null);
    }

    /**
     * The chain runs handleCommand, handleAction, j, linkActivated; an override stops the rest
     * unless it calls super.
     */
    public void handleCommand (String action, Object argument)
    {
        handleAction(action, argument);
    }

    public void handleAction (String action, Object argument)
    {
        j(action, argument);
    }

    public void j (String action, Object argument)
    {
        linkActivated(action, argument);
    }

    /**
     * By default an action nobody handled does nothing.
     */
    public void linkActivated (String url, Object argument)
    {
    }

    /**
     * Text lines are added as FIXED labels, not menu items, so they cannot be selected.
     */
    protected Label addText (String text, String style)
    {
        Label label = new Label(_ctx, text);
        // A null style keeps the label's default style.
        if (style != null) {
            label.setStyleConfig(style);
        }
        getItemContainer().add(label, GroupLayout.FIXED);
        return label;
    }

    /** The window over which the menu was opened. */
    protected Window _parent;

    /** The general message bundle. */
    protected MessageBundle _msgs;
}
