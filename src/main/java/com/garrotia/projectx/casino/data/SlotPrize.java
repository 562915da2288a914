/*
 * Describes what one slot of the slot machine displays: each streamable prize subclass supplies
 * the slot's model reference, label, icon and tooltip. Item derives all of these from its item
 * config reference and count. KleptoItem keeps Item's label and crown check but moves the name and
 * variant onto the alternate slot model, with a plain 64 by 64 icon and no tooltip. Klepto shows
 * the alternate model with an empty name and a fixed kleptolisk icon. The base class defaults to a
 * 64 by 64 a_2 icon, no crown and no tooltip.
 */
package com.garrotia.projectx.casino.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.miso.client.ResolutionView;
import com.garrotia.opengl.gui.c.a_2;
import com.garrotia.opengl.gui.c.b_2;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A prize from the slot machine.
 */
public abstract class SlotPrize extends SimpleStreamableObject
{
    /**
     * A prize of _count copies of the item named by _ref.
     */
    public static class Item extends SlotPrize
    {
        public Item (final ConfigReference<ItemConfig> ref, final int count) {
            _ref = ref;
            _count = count;
        }

        /**
         * Used when unserializing; _ref stays null and _count zero until the streamed fields are
         * read.
         */
        public Item () {
            // nothing, unserializing
        }

        @Override // from SlotPrize
        public ConfigReference<ModelConfig> getModelConfig (
                final ProjectXContext ctx, final boolean golden, final boolean empty)
        {
            // An empty slot swaps in a fixed blank texture for the item's icon texture; the label
            // and variant are still built from _ref.
            final ConfigReference icon = empty
                ? new ConfigReference("2D/File/Default", "File", "particle/texture/blank.png")
                : com.garrotia.projectx.item.data.Item.getOriginal(
                        ctx.getConfigManager(), _ref).getIconTexture();
            // Shine is On only for a non-empty slot whose item name does not start with
            // Instant/Heart/, so heart prizes and empty slots never shine.
            return new ConfigReference<ModelConfig>(
                    "ui/report/parts/bonus/model_bonusslot.dat",
                    "Icon Texture", icon,
                    "Item Name", getLabel(ctx),
                    "Variant", golden ? "Golden" : "Standard",
                    "Shine", (!empty && !_ref.getName().startsWith("Instant/Heart/")) ? "On" : "Off");
        }

        @Override // from SlotPrize
        public final String getLabel (final ProjectXContext ctx)
        {
            final ItemConfig.Original item = com.garrotia.projectx.item.data.Item.getOriginal(
                    ctx.getConfigManager(), _ref);
            final String name = item.getName(ctx, _ref);

            // Counts above one go through the global m.multiple message with count and name, so 3
            // of an item pass (3, name); a count of one or zero shows the bare name.
            if (_count > 1) {
                return ctx.getMessageManager().dI("global").e(
                        "m.multiple", _count, name);

            } else {
                return name;
            }
        }

        @Override // from SlotPrize
        public b_2 createIcon (final ProjectXContext ctx)
        {
            final ItemConfig.Original item = com.garrotia.projectx.item.data.Item.getOriginal(
                    ctx.getConfigManager(), _ref);
            // Same 64 size as the base class default icon.
            int iconSize = 64;
            b_2 icon = item.createIcon(ctx, iconSize);
            return icon;
        }

        @Override // from SlotPrize
        public final boolean isCrown ()
        {
            // Crowns are recognised only by the Instant/Crown/ prefix of the referenced item's
            // name; KleptoItem inherits this check.
            return _ref.getName().startsWith("Instant/Crown/");
        }

        @Override // from SlotPrize
        public void updateTooltip (ProjectXContext ctx, q widget)
        {
            // Crown items skip setTooltip, so the widget's existing tooltip is left as it was.
            if (!isCrown()) {
                widget.setTooltip(ItemPanel.createItemTooltip(ctx,
                        com.garrotia.projectx.item.data.Item.getOriginal(ctx.getConfigManager(), _ref),
                        _ref, null, widget, false));
            }
        }

        protected ConfigReference<ItemConfig> _ref;
        protected int _count;
    }

    /**
     * An item prize shown on the alternate slot model, keeping Item's label, count formatting and
     * crown check.
     */
    public static class KleptoItem extends Item
    {
        public KleptoItem (final ConfigReference<ItemConfig> ref, final int count) {
            super(ref, count);
        }

        public KleptoItem () {
            // nothing, unserializing
        }

        @Override // from Item
        public final ConfigReference<ModelConfig> getModelConfig (
                final ProjectXContext ctx, final boolean golden, final boolean empty)
        {
            // Builds Item's model reference only to copy its Item Name and Variant arguments
            // through gU(); Icon Texture and Shine are dropped.
            final ConfigReference<ModelConfig> ref = super.getModelConfig(ctx, golden, empty);
            return new ConfigReference<ModelConfig>(
                    "ui/report/parts/bonus/model_bonusslot-alt.dat",
                    "Item Name", ref.gU().get("Item Name"),
                    "Variant", ref.gU().get("Variant"));
        }

        @Override // from Item
        public final b_2 createIcon (final ProjectXContext ctx)
        {
            // Ignores the item's own icon and returns the same 64 by 64 a_2 as the base default.
            return new a_2(64, 64);
        }

        @Override // from Item
        public final void updateTooltip (ProjectXContext ctx, q widget)
        {
            // no tooltip for these
        }
    }

    /**
     * A prize with no item data; every instance shows the same empty label and kleptolisk icon,
     * differing only by the golden variant.
     */
    public static class Klepto extends SlotPrize
    {
        @Override // from SlotPrize
        public final ConfigReference<ModelConfig> getModelConfig (
                final ProjectXContext ctx, final boolean golden, final boolean empty)
        {
            return new ConfigReference<ModelConfig>(
                    "ui/report/parts/bonus/model_bonusslot-alt.dat",
                    "Item Name", "",
                    "Variant", golden ? "Golden" : "Standard");
        }

        @Override // from SlotPrize
        public final String getLabel (final ProjectXContext ctx)
        {
            return "";
        }

        @Override // from SlotPrize
        public final b_2 createIcon (final ProjectXContext ctx)
        {
            return ResolutionView.a_2.a(ctx, "ui/icon/inventory/icon_kleptolisk.png",
                    64);
        }
    }

    /** Returns the model shown for this prize in the slot. */
    public abstract ConfigReference<ModelConfig> getModelConfig (
            ProjectXContext ctx, boolean golden, boolean empty);

    /** Returns the label for this prize. */
    public abstract String getLabel (ProjectXContext ctx);

    /** Creates the icon for this prize. */
    public b_2 createIcon (final ProjectXContext ctx)
    {
        // Used by subclasses that don't override createIcon.
        return new a_2(64, 64);
    }

    /** Whether this prize is a crown. */
    public boolean isCrown ()
    {
        // Only Item and its KleptoItem subclass can return true, via Item's name-prefix check.
        return false;
    }

    /** Sets the tooltip of the given widget for this prize. */
    public void updateTooltip (ProjectXContext ctx, q widget)
    {
        // do nothing
    }
}
