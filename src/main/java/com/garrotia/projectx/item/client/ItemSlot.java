package com.garrotia.projectx.item.client;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.c.b_2;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.opengl.gui.q;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * An {@link ItemRules} slot whose users handle it through the hooks {@link #itemPressed},
 * {@link #dropItem} and {@link #itemMoved}, with the item rules also offered under the names
 * those users call.
 */
public class ItemSlot extends ItemRules
{
    /**
     * A button that shows a tooltip at once, in the window style of item tooltips.
     */
    public static class ItemButton extends TooltipSocket
    {
        public ItemButton (ProjectXContext ctx)
        {
            super(ctx);
        }
    }

    /** Same as {@link #canEquipAny}. */
    public static boolean canEquipItems (ProjectXContext ctx)
    {
        // Users call these names. The work is done by the ItemRules methods they forward to.
        return canEquipAny(ctx);
    }

    /** Same as {@link #getLevelItem}. */
    public static LevelItem findComparator (ProjectXContext ctx, Item item)
    {
        return getLevelItem(ctx, item);
    }

    /** Same as {@link #findLevelItem}. */
    public static LevelItem findComparator (
        ProjectXContext ctx, ItemConfig.Original config, long itemId)
    {
        return findLevelItem(ctx, config, itemId);
    }

    /**
     * Attaches a tooltip component to the anchor (see {@link #attachPopup}).
     */
    public static q createButtonTooltip (
        ProjectXContext ctx, Component tooltip, Component anchor, int offset)
    {
        // Both components must be q instances, or the casts throw.
        return attachPopup(ctx, (q)tooltip, (q)anchor, offset);
    }

    /**
     * Attaches the tooltip of an item to the anchor (see {@link #createColorizedIcon}).
     */
    public static q createButtonTooltip (
        ProjectXContext ctx, Item item, Component anchor, int offset)
    {
        // Passes null as the third argument.
        return createColorizedIcon(ctx, item, null, (q)anchor, offset);
    }

    /**
     * Returns the icon of an item, or null for none.
     */
    public static b_2 createIcon (ProjectXContext ctx, Item item)
    {
        // A null item yields a null icon without calling getIcon.
        return (item == null) ? null : getIcon(ctx, item);
    }

    /**
     * Returns the icon shown for a cursed item: the item's own icon.
     */
    public static Icon createCursedIcon (ProjectXContext ctx, Icon icon)
    {
        // The icon is returned unchanged, so cursed items look like any other.
        return icon;
    }

    /**
     * Equips the item in its slot, asking first if equipping locks it; returns whether the item
     * can go in a slot the player may change.
     */
    public static boolean equipItem (ProjectXContext ctx, Item item)
    {
        int slot = ctx.getPlayerObject().getEquipmentIndex(item);
        // -1 means the player object has no equipment index for the item.
        if (slot == -1 || !canEquip(ctx, item, slot)) {
            return false;
        }
        // This returns true once the confirmation is started, even though the player may still
        // decline.
        confirmEquip(ctx, item, slot);
        return true;
    }

    public ItemSlot (ProjectXContext ctx)
    {
        super(ctx);
    }

    public ItemSlot (ProjectXContext ctx, boolean largeIcons)
    {
        super(ctx, largeIcons);
    }

    public ItemSlot (ProjectXContext ctx, boolean largeIcons, String componentPath)
    {
        super(ctx, largeIcons, componentPath);
    }

    @Override
    public void setItem (Item item)
    {
        // The item is kept here as well as in the superclass, so the hooks can read it.
        _item = item;
        super.setItem(item);
    }

    @Override
    protected void useItem (boolean ctrlDown)
    {
        // The ctrl state is stored because itemPressed takes no arguments and still has to hand
        // the state to super.useItem.
        _ctrlDown = ctrlDown;
        itemPressed();
    }

    @Override
    protected boolean canDropItem (Item item)
    {
        // Drops are routed to the dropItem hook. An override that never calls super loses the
        // default rule.
        return dropItem(item);
    }

    @Override
    protected void onExported ()
    {
        // Exports go through itemMoved. An override that never calls super skips the default
        // handling.
        itemMoved();
    }

    /**
     * Called when the slot is pressed; by default uses the item.
     */
    protected void itemPressed ()
    {
        super.useItem(_ctrlDown);
    }

    /**
     * Called when an item is dropped on the slot; returns whether it is accepted.
     */
    protected boolean dropItem (Item item)
    {
        return super.canDropItem(item);
    }

    /**
     * Called when the slot's item has been dragged out of it.
     */
    protected void itemMoved ()
    {
        super.onExported();
    }

    /** The item in the slot. */
    protected Item _item;

    /** Whether control was held when the slot was last pressed. */
    protected boolean _ctrlDown;
}
