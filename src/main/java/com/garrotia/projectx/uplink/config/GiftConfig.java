package com.garrotia.projectx.uplink.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.VariantTableConfig;
import com.garrotia.projectx.uplink.data.GiftAttachment;
import com.garrotia.util.DeepObject;

/**
 * Configures a gift that can be sent to players.
 */
public class GiftConfig extends ParameterizedConfig
{
    /**
     * Contains the actual implementation of the gift's fields.
     */
    @EditorTypes({Original.class, Derived.class})
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        /**
         * Resolves the original gift to use.
         */
        public abstract Original resolve (ConfigManager cfgmgr);
    }

    /**
     * An item with a count.
     */
    public static class CountedItem extends DeepObject
        implements Exportable
    {
        /** The number of the item in the gift. */
        @Editable(min=1, iS="c")
        public int count = 1;

        /** If set, make the item locked. */
        @Editable(iS="c")
        public boolean locked;

        /** A reference to the item. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> item;

        /** A reference to a variant table. */
        @Editable(nullable=true)
        public ConfigReference<VariantTableConfig> variantTable;

        /**
         * Converts to an item reference, using the variant table and locked override if necessary.
         */
        public final ConfigReference<ItemConfig> toItemReference ()
        {
            // see if we don't need to override anything
            if (item == null || (variantTable == null && !locked)) {
                // A null item has nothing to override, and with no variant table and no lock the
                // shared reference is returned as is, so callers must not modify it.
                return item;
            }

            // create a copy of the reference and set the arguments
            ConfigReference<ItemConfig> ref = item.gV();
            // Arguments go on the copy from gV so the configured reference itself is left
            // unchanged.
            if (variantTable != null) {
                ref.getArguments().put(
                    "_setVariantTable", variantTable);
            }
            if (locked) {
                // Only set when locked; an unlocked item carries no _createLocked argument at all.
                ref.getArguments().put("_createLocked", true);
            }
            return ref;
        }
    }

    /**
     * The original implementation of the gift, which specifies the actual contents.
     */
    public static class Original extends Implementation
    {
        /** The gift's name. */
        @Editable(width=35)
        public String name = "";

        /** The item configs. */
        @Editable
        public CountedItem[] items = new CountedItem[0];

        /** The amount of crowns to send. */
        @Editable(min=0, iS="c")
        public int crowns;

        /** The amount of crystal to send. */
        @Editable(min=0, iS="c")
        public int crystal;

        /** Set if this is a starter pack. */
        @Editable(iS="p")
        public boolean starterPack;

        /** Set if this is a battle pack. */
        @Editable(iS="p")
        public boolean battlePack;

        /**
         * Returns a new attachment corresponding to this gift's contents.
         */
        public final GiftAttachment toAttachment ()
        {
            GiftAttachment att = new GiftAttachment();
            // Entries with a null item are skipped, so a gift may carry fewer items than entries.
            for (CountedItem ctem : items) {
                ConfigReference<ItemConfig> itemRef = ctem.toItemReference();
                if (itemRef != null) {
                    att.addItem(itemRef, ctem.count);
                }
            }
            att.crowns = crowns;
            att.crystal = crystal;
            att.starterPack = starterPack;
            att.battlePack = battlePack;
            return att;
        }

        @Override
        public final Original resolve (ConfigManager cfgmgr)
        {
            // An original is its own resolution, which ends the chain a derived gift follows.
            return this;
        }
    }

    /**
     * A derived implementation, which refers to an original gift.
     */
    public static class Derived extends Implementation
    {
        /** The referenced gift. */
        @Editable(nullable=true)
        public ConfigReference<GiftConfig> gift;

        @Override
        public final Original resolve (ConfigManager cfgmgr)
        {
            // A null result, whether from a missing config or a null reference, is passed on as
            // null rather than replaced with a default.
            GiftConfig cfg = cfgmgr.getConfig(GiftConfig.class, gift);
            // Resolution follows derived gifts recursively; a cycle of derived references would
            // not terminate.
            return (cfg == null) ? null : cfg.resolve(cfgmgr);
        }
    }

    /** A default (empty) gift. */
    public static final Original defaultConfig = new Original();

    /** The gift's implementation. */
    @Editable
    public Implementation implementation = new Original();

    /**
     * Resolves the original gift to use.
     */
    public final Original resolve (ConfigManager cfgmgr)
    {
        // May return null when a derived gift's target cannot be found.
        return implementation.resolve(cfgmgr);
    }
}
