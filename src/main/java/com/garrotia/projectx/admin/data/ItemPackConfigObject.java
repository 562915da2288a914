package com.garrotia.projectx.admin.data;

import com.garrotia.admin.data.EditableConfigObject;
import com.garrotia.editor.Editable;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.util.DeepObject;

/**
 * Configures item packs that can be awarded in-game.
 */
public class ItemPackConfigObject extends EditableConfigObject
{
    /** A pack of items. */
    public static class ItemPack extends DeepObject
        implements Exportable, Streamable
    {
        /** The name of the pack. */
        @Editable
        public String name = "";

        /** Whether or not the pack is locked. */
        @Editable(hgroup="l")
        public boolean locked = true;

        /** Whether or not the pack is for testing. */
        @Editable(hgroup="l")
        public boolean tester = false;

        /** If awarded only to a single player, the id of the player. */
        @Editable(min=0)
        public int playerId = 0;

        /** The items to award. */
        @Editable
        public ItemConfig.ItemConfigReference[] items = new ItemConfig.ItemConfigReference[0];
    }

    /** The field name of the <code>itemPacks</code> field. */
    public static final String ITEM_PACKS = "itemPacks";
    // AUTO-GENERATED: FIELDS START
    /** The list of item packs. */
    @Editable
    public ItemPack[] itemPacks = new ItemPack[0];
    // AUTO-GENERATED: FIELDS END

    // AUTO-GENERATED: METHODS START
    /**
     * Requests that the <code>itemPacks</code> field be set to the
     * specified value.
     */
    public void setItemPacks (ItemPack[] value)
    {
        // The old array is captured before the change request so the event can report both values.
        ItemPack[] ovalue = this.itemPacks;
        requestAttributeChange(
            ITEM_PACKS, value, ovalue);
        // Only the array is cloned; ItemPack elements stay shared with the caller.
        this.itemPacks = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>itemPacks</code> field be set to the specified value. The
     * local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients)
     * will apply the value change when they received the attribute
     * changed notification.
     */
    public void setItemPacksAt (ItemPack value, int index)
    {
        // The index must be within the current array; the array is not grown.
        ItemPack ovalue = this.itemPacks[index];
        requestElementUpdate(
            ITEM_PACKS, index, value, ovalue);
        // The pack is stored in place, and the update event names only this index.
        this.itemPacks[index] = value;
    }
    // AUTO-GENERATED: METHODS END
}
