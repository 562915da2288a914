package com.garrotia.projectx.item.client;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.aE;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.ProjectXPopupMenu;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The popup menu of the commands for an item (filled in by the item's config). A chosen
 * command is carried out as in the item's action panel ({@link ItemActionPanel}), except for
 * dropping, which is done here.
 */
public class ItemPopupMenu extends ProjectXPopupMenu
{
    /**
     * Drops the item into the current place; returns whether the item can be dropped.
     */
    public static boolean dropItem (ProjectXContext ctx, Item item)
    {
        // Permanent or cursed items are refused before any request is sent.
        if (!item.canDrop()) {
            return false;
        }
        // Returning true means the request was sent, not that the drop succeeded. The outcome is
        // reported through the chat listener.
        ctx.getClient().requireService(ItemService.class).dropItem(
            item.getItemId(), new ChatEntryListener(ctx, "item"));
        return true;
    }

    public ItemPopupMenu (ProjectXContext ctx, Window parent, Item item)
    {
        super(ctx, parent);
        _parent = parent;
        _item = item;
        setTitle(item.getDisplayName(ctx));
    }

    /**
     * Adds the item command of the given name, labelled with the translation of
     * <code>m.COMMAND</code>.
     */
    public void addMenuItem (String command)
    {
        // Commands come from the "item" message bundle.
        addMenuItem("item", command);
    }

    /**
     * Determines whether the menu offers no commands.
     */
    public boolean isEmpty ()
    {
        // A count of one or less is taken to mean the menu offers no commands.
        return getItemContainer().getComponentCount() <= 1;
    }

    /**
     * Sets the component over which the menu was opened.
     */
    public void setComponent (Component comp)
    {
        _comp = comp;
    }

    @Override
    public void doAction (String action)
    {
        // Dropping is handled here. Every other command builds a new ItemActionPanel, which needs
        // the parent window to be an aE or the cast throws.
        if (action.equals("drop")) {
            dropItem(_ctx, _item);
        } else {
            new ItemActionPanel(_ctx, (aE)_parent, _item).handleCommand(action, null);
        }
    }

    /** The window over which the menu was opened. */
    protected Window _parent;

    /** The item whose commands the menu offers. */
    protected Item _item;

    /** The component over which the menu was opened. */
    protected Component _comp;
}
