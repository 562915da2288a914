/*
 * Declares the dungeon's item kinds for the editor. Capsules and vials share an abstract base that
 * marks them transient and quickbar-usable. That base limits them to slot indices 2000 through
 * 2006 and drops them under the "item" variant. Keys extend a different parent and accept only
 * index 3000. Each concrete kind sets its inventory icon in its constructor and names the server
 * logic class, group or type string used to act on it.
 */
package com.garrotia.projectx.dungeon.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.tudey.config.ActorConfig;

/**
 * Defines an item.
 */
@EditorTypes({
    DungeonItemConfig.Capsule.class,
    DungeonItemConfig.Vial.class,
    DungeonItemConfig.Key.class })
public class DungeonItemConfig extends ItemConfig
{
    /**
     * Shared behavior for transient, quickbar-usable dungeon items.
     */
    public abstract static class DungeonActionItem extends ItemConfig.ActionItem
    {
        @Override
        public boolean isTransient ()
        {
            return true;
        }

        @Override
        public boolean isQuickbar ()
        {
            return true;
        }

        @Override // documentation inherited
        public boolean isValidIndex (int idx)
        {
            // The lower bound is inclusive and the upper exclusive, so seven slots qualify: 2000
            // and 2006 pass, 2007 fails.
            return (idx >= 2000 && idx < 2007);
        }

        @Override
        public ConfigReference<ActorConfig> getDropConfig (Item item)
        {
            // Delegates to the three-argument form with fixed flags, so every capsule and vial
            // resolves its drop actor the same way.
            return getDropConfig(item, false, true);
        }

        @Override // documentation inherited
        protected String getDropVariant ()
        {
            return "item";
        }
    }

    /**
     * Dungeon capsule behaviour.
     */
    public static class Capsule extends DungeonActionItem
    {
        /** The delay between dropping the capsule and wireframe outline. */
        @Editable
        public int actionDelay = 1000;

        public Capsule ()
        {
            // The icon is set in the constructor, so each new capsule starts with this image
            // before any edited value replaces it.
            icon.file = "ui/icon/inventory/icon_capsule.png";
        }

        @Override // documentation inherited
        public String getUseLogicClassName ()
        {
            // The class name is split across two literals but forms one fully qualified nested
            // class name for the server.
            return "com.garrotia.projectx.dungeon.server.logic." +
                "DungeonUseLogic$Capsule";
        }

        @Override
        public ItemCodes.Group getGroup ()
        {
            return ItemCodes.Group.CAPSULE;
        }
    }

    /**
     * Dungeon vial behavior.
     */
    public static class Vial extends DungeonActionItem
    {
        /** The model to create when a vial is used. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> destructionTransient;

        public Vial ()
        {
            icon.file = "ui/icon/inventory/icon_vial.png";
        }

        /**
         * Repeats the base class answer, so the vial stays transient regardless of the shared
         * base.
         */
        @Override
        public boolean isTransient ()
        {
            return true;
        }

        @Override // documentation inherited
        public String getUseLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "DungeonUseLogic$Vial";
        }

        @Override // documentation inherited
        public ItemCodes.Group getGroup ()
        {
            return ItemCodes.Group.VIAL;
        }

        @Override // documentation inherited
        protected String getDropVariant ()
        {
            return "item";
        }
    }

    /**
     * Dungeon key behavior.
     */
    public static class Key extends Original
    {
        /**
         * Keys sit outside the action-item base, so they don't inherit its quickbar flag, slot
         * range or drop lookup.
         */
        public Key ()
        {
            icon.file = "ui/icon/inventory/icon_key.png";
        }

        @Override
        public boolean isTransient ()
        {
            return true;
        }

        @Override // documentation inherited
        public boolean isValidIndex (int idx)
        {
            // Only slot 3000 accepts a key; every other index, including the capsule and vial
            // range, is rejected.
            return (idx == 3000);
        }

        @Override // documentation inherited
        public String getType ()
        {
            return "m.key";
        }

        @Override // documentation inherited
        protected String getDropVariant ()
        {
            return "item";
        }
    }
}
