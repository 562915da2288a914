package com.garrotia.projectx.item.config;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.samskivert.util.Calendars;
import com.samskivert.util.IntListUtil;
import com.samskivert.util.RandomUtil;
import com.samskivert.util.StringUtil;
import com.garrotia.config.ArgumentMap;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ConfigReferenceSet;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.editor.Strippable;
import com.garrotia.export.Exportable;
import com.garrotia.expr.MutableFloat;
import com.garrotia.io.Streamable;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Image;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.config.IconConfig;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.opengl.gui.icon.ScaledImageIcon;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.renderer.Texture;
import com.garrotia.opengl.renderer.Texture2D;
import com.garrotia.opengl.renderer.config.TextureConfig;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.client.CharacterTooltip;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ui.UserInterfaceDialog;
import com.garrotia.projectx.craft.config.IngredientConfig;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.config.AttackConfig;
import com.garrotia.projectx.dungeon.config.DefenseConfig;
import com.garrotia.projectx.dungeon.config.DepthScaleConfig;
import com.garrotia.projectx.dungeon.config.DungeonItemConfig;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.StatusCodes;
import com.garrotia.projectx.dungeon.data.StatusCondition;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.dungeon.util.DamageUtil;
import com.garrotia.projectx.item.client.ItemPopupMenu;
import com.garrotia.projectx.item.client.ItemSlot;
import com.garrotia.projectx.item.data.EquipmentModifiers;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.data.SeedItem;
import com.garrotia.projectx.item.data.TimeItem;
import com.garrotia.projectx.item.data.UpgradeItem;
import com.garrotia.projectx.item.equip.ConfigManagerSource;
import com.garrotia.projectx.item.util.ItemContext;
import com.garrotia.projectx.util.EncoderUtil;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.config.EffectConfig;
import com.garrotia.util.DeepObject;
import com.garrotia.util.DeepOmit;
import com.garrotia.util.MessageBundle;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Defines an item.
 */
public class ItemConfig extends ParameterizedConfig
    implements ItemCodes, StatusCodes
{
    /** An instance we use to represent a non-existent config. */
    public static final Original NULL_ORIGINAL = new Original();

    /**
     * Entry for comparable items.
     */
    public enum Compare
    {
        /**
         * Each constant carries the equipment slot indices it competes for. Helm, armor and shield
         * each use one fixed slot, while trinkets and weapons share the index arrays from
         * ItemCodes.
         */
        HELM(0), ARMOR(1), SHIELD(2),
        TRINKET(TRINKET_SLOTS),
        SWORD(WEAPON_SLOTS), HANDGUN(WEAPON_SLOTS),
        BOMB(WEAPON_SLOTS);

        /**
         * Varargs lets a constant list one literal index or pass a whole slot array. The array is
         * kept as given, not copied.
         */
        Compare (int... slots)
        {
            _slots = slots;
        }

        public int[] getSlots ()
        {
            return _slots;
        }

        protected int _slots[];
    }

    /**
     * Editable wrapper for an item config reference.
     */
    public static class ItemConfigReference extends DeepObject
        implements Exportable, Streamable
    {
        /** The referenced config. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> ref;

        /**
         * Adds the models and textures used by the referenced item.
         */
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The add fails when this reference is already in the set. Returning early stops
            // repeated work and endless recursion when configs refer back to each other.
            if (!preloads.add(new Preloadable.Config(ItemConfig.class, ref))) {
                return;
            }
            ItemConfig config = cfgmgr.getConfig(ItemConfig.class, ref);
            // A missing config or an unresolvable implementation leaves nothing to preload, so it
            // is skipped without error.
            Original original = (config == null) ? null : config.getOriginal(cfgmgr);
            if (original != null) {
                original.getPreloads(cfgmgr, preloads);
            }
        }
    }

    /**
     * The base item implementation class.
     */
    @EditorTypes({ Helm.class, Armor.class, Shield.class, Trinket.class, MetaMineral.class,
        Dungeon.class, Sword.class, Handgun.class, Bomb.class, Craft.class, RecipeDerived.class,
        Upgrade.class, TownPass.class, Energy.class, Token.class, Artifact.class,
        Mineral.class, Alloy.class, DungeonItemConfig.class, Derived.class })
        public static abstract class Implementation extends DeepObject
            implements Exportable
        {
            /**
             * Adds any config references in the original to the provided set.
             */
            public void getUpdateReferences (ConfigReferenceSet refs)
            {
            }

            /**
             * Returns the item original.
             */
            public abstract Original getOriginal (ConfigManager cfgmgr);

            /**
             * Invalidates any cached values depending on the config manager.
             */
            public void invalidate ()
            {
            }
        }

    /**
     * The base item original class.
     */
    public static class Original extends Implementation
    {
        /** The icon to display for the item. */
        @Editable public IconConfig.ColorizedImage icon =
            new IconConfig.ColorizedImage();

        /** The item's name. */
        @Editable(width=35)
        public String name = "";

        /** The item's description. */
        @Editable(width=35)
        public String description = "";

        /** The item's flavor. */
        @Editable(width=35)
        public String flavor = "";

        /** The maximum number of this item that can be kept in one inventory
         * slot. */
        @Editable(min=1, hgroup="c")
        public int maxStack = 1;

        /** Price when sold in lots. */
        @Editable(min=0, hgroup="c")
        public int sellPrice;

        /** Rarity of the item. */
        @Editable(min=0, max=5, hgroup="c")
        public int rarity;

        /** If non-zero, the number of days before expiration. */
        @Editable(min=0)
        public int expireDays;

        /** Indicates what property table to use for this item. */
        @Editable(nullable=true)
        public ConfigReference<ItemPropertyConfig> itemProp;

        /** The items that this one is made from by advancing them. */
        @Editable
        public ItemConfigReference[] parents = new ItemConfigReference[0];

        /** The item's tags, such as the tags of the themes in which a material is found. */
        @Editable
        public Set<String> tags = Sets.newHashSet();

        /**
         * Adds any resources to preload for this item.
         */
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
        }

        /**
         * Creates and returns an icon representing the item, or <code>null</code> if none could be
         * provided.
         */
        public Icon createIcon (ProjectXContext ctx, int size)
        {
            ConfigManager cfgmgr = ctx.getConfigManager();
            // If the colorized texture can't be resolved, or isn't two-dimensional, no icon is
            // made and null is returned.
            TextureConfig tconfig = cfgmgr.getConfig(TextureConfig.class, getIconTexture());
            Texture texture = tconfig == null ? null : tconfig.getTexture(ctx);
            return texture instanceof Texture2D ? new ScaledImageIcon(
                    new Image((Texture2D)texture), size, size) : null;
        }

        /**
         * Returns whether the item has a model that the previewer can show.
         */
        public boolean isPreviewable ()
        {
            return false;
        }

        /**
         * Creates the tooltip component for the given item.
         */
        public Component createTooltipComponent (ProjectXContext ctx, Item item)
        {
            return createTooltipComponent(ctx, item.getConfig(), item);
        }

        /**
         * Creates the tooltip component for the reference.
         */
        public Component createTooltipComponent (ProjectXContext ctx,
                ConfigReference<ItemConfig> ref, Item item)
        {
            MessageBundle msgs = ctx.getMessageManager().getBundle("item");
            // A blank description key gives an empty body rather than a lookup of the blank key.
            String desc = StringUtil.isBlank(description) ? "" : msgs.get(description);
            if (item != null && item.isPermanent()) {
                // The permanent notice goes first; compound() returns the description unchanged
                // when the notice is blank.
                desc = compound(msgs, msgs.get("m.item_permanent"), desc);
            }
            return new UserInterface(ctx, "ui/window/tooltip.dat",
                "Type", msgs.get(getType()).toUpperCase(),
                "Name", getName(ctx, ref).toUpperCase(),
                "Body", desc,
                "Flavor", getFlavor(ctx, msgs, item),
                "Rarity", Integer.toString(rarity));
        }

        /**
         * Creates and returns the menu for the given item.
         */
        public ItemPopupMenu createPopupMenu (ProjectXContext ctx, Window parent, Item item)
        {
            ItemPopupMenu popup = new ItemPopupMenu(ctx, parent, item);
            addMenuItems(ctx, item, popup);
            return popup;
        }

        /**
         * Returns the type key for the item.
         */
        public String getType ()
        {
            return getGroup().toString();
        }

        /**
         * Returns the group associated with this item type.
         */
        public Group getGroup ()
        {
            return Group.ITEM;
        }

        /**
         * Returns whether this is a crafting material (as {@link #isCraft}).
         */
        public boolean isMaterial ()
        {
            return isCraft();
        }

        /**
         * Called on the client when an item of this type is added to the player's items or
         * activated by name from a scene action. Items of the plain types do nothing.
         */
        public void onActivate (ProjectXContext ctx, Item item)
        {
        }

        /**
         * Returns the item's name.
         */
        public String getName (ProjectXContext ctx, Item item)
        {
            // With no item, the null reference is passed on. getNameKey then needs a non-blank
            // name field, because it reads the reference.
            return getName(ctx, (item == null) ? null : item.getConfig());
        }

        /**
         * Returns the item's name.
         */
        public String getName (ProjectXContext ctx, ConfigReference<ItemConfig> ref)
        {
            return ctx.xlate("item", getNameKey(ref));
        }

        /**
         * Returns the key used to lookup the item's name.
         */
        public String getNameKey (ConfigReference<ItemConfig> item)
        {
            // An explicit name key wins. Otherwise the key comes from the last path segment of the
            // config name, lowercased with spaces turned into underscores. For example,
            // "Gear/Helm/Iron Helm" gives "m.iron_helm".
            String name = this.name;
            if (StringUtil.isBlank(name)) {
                String cname = item.getName();
                cname = cname.substring(cname.lastIndexOf('/') + 1);
                name = "m." + StringUtil.toUSLowerCase(cname).replace(' ', '_');
            }
            return name;
        }

        /**
         * Returns the icon texture reference to display for this item.
         */
        public ConfigReference<TextureConfig> getIconTexture ()
        {
            // The icon always goes through the shared colorized texture template, so the file and
            // colorizations fields are all that vary per item.
            return new ConfigReference<TextureConfig>("2D/File/Colorized (Multiple)/Default",
                "File", icon.file, "Colorizations", icon.colorizations);
        }

        /**
         * Returns true if the item will disappear upon logging out.
         */
        public boolean isTransient ()
        {
            return false;
        }

        /**
         * Returns true if the item is unique.
         */
        public boolean isUnique ()
        {
            return false;
        }

        /**
         * Returns true if the item is equippable.
         */
        public boolean isEquippable (int slot)
        {
            return false;
        }

        /**
         * Returns true if the item is equippable by an auto equip operation.
         */
        public boolean isEquippable (int slot, boolean autoEquip)
        {
            return isEquippable(slot);
        }

        /**
         * Returns the index into the equipment array of the item's preferred
         * equipment slot for auto-equip.  A return value of -1 indicates
         * that the item won't be auto-equipped.
         */
        public int getAutoEquipSlot ()
        {
            return -1;
        }

        /**
         * Returns true if the item should be added to the quickbar.
         */
        public boolean isQuickbar ()
        {
            return false;
        }

        /**
         * Returns true if the item is usable by the player.
         */
        public boolean isUsable (PlayerObject plobj, Item item)
        {
            // By default an item is usable exactly when it names a server-side use logic class.
            // Subclasses may tighten or override this.
            return getUseLogicClassName() != null;
        }

        /**
         * Returns true if the item is comparable.
         */
        public boolean isComparable ()
        {
            // Groups with no slot array can't be compared, so this follows Group rather than the
            // item class.
            return getGroup().getSlots() != null;
        }

        /**
         * Returns true if the item is comparable against a provided original.
         */
        public boolean isComparable (Original other)
        {
            // Both items must be in the same group. For example, a helm is never compared against
            // a sword.
            return isComparable() && getGroup() == other.getGroup();
        }

        /**
         * Returns the confirmation prompt preference associated with this item.
         */
        public ProjectXPrefs.ConfirmPrompt getPrompt ()
        {
            return null;
        }

        /**
         * Returns the confirmation prompt for this item.
         */
        public String usePrompt (ConfigReference<ItemConfig> item)
        {
            return null;
        }

        /**
         * Returns the name of the UseLogic class associated with this item.
         */
        public String getUseLogicClassName ()
        {
            return null;
        }

        /**
         * Creates and returns a dialog for this item.
         */
        public UserInterfaceDialog createDialog (ProjectXContext ctx)
        {
            return null;
        }

        /**
         * Returns true if this is a valid equipment index for the original.
         */
        public boolean isValidIndex (int idx)
        {
            // The base original accepts only indices -1 and 0.
            return (idx >= -1) && (idx <= 0);
        }

        /**
         * Returns true if this is a craft.
         */
        public boolean isCraft ()
        {
            return false;
        }

        /**
         * Returns the item's properties.
         */
        public ItemPropertyConfig.ItemProps getProps (ConfigManager cfgmgr)
        {
            // The properties are held softly and rebuilt on demand. A missing table or missing
            // rarity entry is cached as NULL_PROPS, so callers never get null.
            ItemPropertyConfig.ItemProps props = (_props == null) ? null : _props.get();
            if (props == null) {
                ItemPropertyConfig config = cfgmgr.getConfig(ItemPropertyConfig.class, itemProp);
                ItemPropertyConfig.Original original = (config == null) ?
                        null : config.getOriginal(cfgmgr);
                props = (original == null) ? null : original.getProperty(rarity);
                _props = new SoftReference<ItemPropertyConfig.ItemProps>(
                    props = (props == null) ? ItemPropertyConfig.NULL_PROPS : props);
            }
            return props;
        }

        /**
         * Creates and returns an instance of the item.
         */
        public Item createItem (ConfigReference<ItemConfig> config, ConfigManager cfgmgr)
        {
            Item item = new Item(config);
            // Expiry days are applied only when the freshly built item already carries an expire
            // value.
            if (expireDays > 0 && item.getExpire() != null) {
                item.setExpireDays(expireDays);
            }
            return item;
        }

        /**
         * Creates and returns an instance of the item in the given context.
         */
        public Item createItem (ConfigManagerSource ctx, ConfigReference<ItemConfig> config)
        {
            return createItem(config, ctx.getConfigManager());
        }

        /**
         * Same as {@link #getProps}.
         */
        public ItemPropertyConfig.ItemProps getItemProps (ConfigManager cfgmgr)
        {
            return getProps(cfgmgr);
        }

        /**
         * Returns the reference to the actor config that drops an item of the referenced config.
         */
        public ConfigReference<ActorConfig> createDropActor (
            ConfigManager cfgmgr, ConfigReference<ItemConfig> config, boolean loot)
        {
            return getDropConfig(createItem(config, cfgmgr), loot, false);
        }

        /**
         * Updates the model args for a character wearing the item.
         */
        public void updatePlayerModelArgs (int color, ArgumentMap args)
        {
        }

        /**
         * Returns the reference to the actor config to use to drop the item.
         */
        public ConfigReference<ActorConfig> getDropConfig (Item item)
        {
            return getDropConfig(item, true, false);
        }

        /**
         * Returns the reference to the actor config to use to drop the item.
         */
        public ConfigReference<ActorConfig> getDropConfig (Item item, boolean loot, boolean dropped)
        {
            // Loot and Distribute always take the same flag.
            return new ConfigReference<ActorConfig>("Item/Drop",
                "Variant", getDropVariant(), "Texture", getIconTexture(), "Item", item.getConfig(),
                "Loot", loot, "Distribute", loot, "Dropped", dropped);
        }

        @Override // documentation inherited
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            // The property table is registered so that edits to it reach this item through config
            // updates.
            refs.add(ItemPropertyConfig.class, itemProp);
        }

        @Override // documentation inherited
        public Original getOriginal (ConfigManager cfgmgr)
        {
            return this;
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // Dropping the soft reference makes the next getProps reload from the config manager.
            _props = null;
        }

        /**
         * Encodes the translations for this item in the given properties.
         */
        public void encodeTranslations (Properties props, String cname)
        {
            // encode any translations, if we have a seed
            long seed = getSeed();
            // Only seeded items (artifacts) have their translations encoded; a seed of 0 means
            // leave the properties untouched.
            if (seed == 0L) {
                return;
            }
            // The fallback key mirrors getNameKey, so the encoded entry matches the key the client
            // later looks up.
            String key = name;
            if (key == null) {
                cname = cname.substring(cname.lastIndexOf('/') + 1);
                key = "m." + StringUtil.toUSLowerCase(cname).replace(' ', '_');
            }
            String trans = props.getProperty(key);
            if (trans != null) {
                // Each value is encoded with the item's seed and its own key. Keys that have no
                // translation are left out.
                props.setProperty(key, EncoderUtil.encodeString(trans, seed, key));
            }
            trans = props.getProperty(description);
            if (trans != null) {
                props.setProperty(description, EncoderUtil.encodeString(trans, seed, description));
            }
            trans = props.getProperty(flavor);
            if (trans != null) {
                props.setProperty(flavor, EncoderUtil.encodeString(trans, seed, flavor));
            }
        }

        /**
         * Returns the seed for this item (used to encode translations).
         */
        public long getSeed ()
        {
            return 0L;
        }

        /**
         * Returns the variant used for dropping the item.
         */
        protected String getDropVariant ()
        {
            return "gear";
        }

        /**
         * Returns the flavor description.
         */
        protected String getFlavor (ProjectXContext ctx, MessageBundle msgs, Item item)
        {
            // A flavor key that is missing from the bundle shows nothing, rather than the raw key.
            return (StringUtil.isBlank(flavor) || !msgs.exists(flavor)) ? "" : msgs.get(flavor);
        }

        /**
         * Appends a new description to the existing, returning the compound.
         */
        protected String compound (MessageBundle msgs, String first, String second)
        {
            // When the first part is blank the second is returned alone. Otherwise both are joined
            // through the "m.compound" message.
            return StringUtil.isBlank(first) ? second : msgs.get("m.compound", first, second);
        }

        /**
         * Adds items to the popup menu associated with this original.
         */
        protected void addMenuItems (ProjectXContext ctx, Item item, ItemPopupMenu popup)
        {
            PlayerObject plobj = ctx.getPlayerObject();
            if (item.canDrop()) {
                // Dropping is offered only inside a party level object that is flagged free.
                LevelPartyObject partyobj = ctx.getPartyDirector().getDObject(LevelPartyObject.class);
                if (partyobj != null && partyobj.free) {
                    popup.addMenuItem("drop");
                }
            }
            if (isComparable()) {
                // The label toggles on whether this item id is already among the player's compared
                // items.
                popup.addMenuItem(plobj.compareItems.containsValue(item.getItemId()) ?
                        "uncompare" : "compare");
            }
            // Deletion requires the support-plus token and is never offered for equipped items.
            if (plobj.tokens.isSupportPlus() && !plobj.isEquipped(item)) {
                popup.addMenuItem("delete");
            }
        }

        /** The item properties for this item reference. */
        @DeepOmit
        protected transient SoftReference<ItemPropertyConfig.ItemProps> _props;
    }

    /**
     * An abstract base class for leveled items.
     */
    public static abstract class Level extends Original
    {
        /** The magnitude of changes to the item heat meter. */
        @Editable(min=0, hgroup="h")
        public int baseHeat = 5;

        /** The heat value when the item is max level. */
        @Editable(min=0, hgroup="h")
        public int maxHeat = 2000;

        /** How much to increase the heat to show above the item's base rarity. */
        @Editable(min=0, max=10, hgroup="v")
        public int valueOverride = 0;

        /** Whether the item locks when equipped. */
        @Editable(hgroup="v")
        public boolean lockOnEquip = true;

        /** Config for arbitrary global modifiers to be applied from this item. */
        @Editable
        public LevelConfig globalModifier = new LevelConfig.Empty();

        @Override // documentation inherited
        public Item createItem (ConfigReference<ItemConfig> config, ConfigManager cfgmgr)
        {
            // The caller's reference is copied so that the private "_set..." arguments removed
            // below never change the reference passed in.
            @SuppressWarnings("unchecked") ConfigReference<ItemConfig> ref =
                (ConfigReference<ItemConfig>)config.copy(new ConfigReference<ItemConfig>());
            LevelItem item = new LevelItem(ref);
            if (expireDays > 0) {
                item.setExpireDays(expireDays);
            }
            // A preset heat marks the item as pre-leveled, and such items start locked.
            Float setHeat = (Float) config.getArguments().get("_setHeat");
            if (setHeat != null) {
                item.setHeat(setHeat);
                item.setLocked(true);
            }

            // Explicit variants win over the variant table.
            Object setVariants = config.getArguments().get("_setVariants");
            if (setVariants != null) {
                @SuppressWarnings("unchecked") ConfigReference<VariantConfig>[] varRefs =
                    (ConfigReference<VariantConfig>[])setVariants;
                item.setVariants(Arrays.asList(varRefs));
            } else {
                // generate variants from the table
                Object variantConfig = config.getArguments().get("_setVariantTable");
                // Variants are rolled from the table named by "_setVariantTable". A missing table,
                // or one that yields no variants, leaves the item without variants.
                @SuppressWarnings("unchecked") VariantTableConfig table =
                    cfgmgr.getConfig(VariantTableConfig.class,
                        (ConfigReference<VariantTableConfig>)variantConfig);
                if (table != null) {
                    List<ConfigReference<VariantConfig>> variants = Lists.newArrayList();
                    table.implementation.addVariants(cfgmgr, variants, getGroup(),
                        ImmutableList.<ConfigReference<VariantConfig>>of(), false);
                    if (variants.size() > 0) {
                        @SuppressWarnings("unchecked") ConfigReference<VariantConfig>[] varRefs =
                            variants.toArray((ConfigReference<VariantConfig>[])
                                new ConfigReference<?>[variants.size()]);
                        item.setVariants(Arrays.asList(varRefs));
                        // The rolled variants are stored back as "_setVariants", so the stored
                        // reference rebuilds the same variants instead of rolling again.
                        ref.getArguments().put("_setVariants", varRefs);
                    }
                }
            }
            // Only one-shot creation arguments are stripped. "_setVariants" stays, because it
            // describes the item.
            ref.getArguments().remove("_setVariantTable");
            ref.getArguments().remove("_setHeat");
            return item;
        }

        /**
         * Updates the specified equipment modifiers with the values from the item.
         */
        public void updateModifiers (EquipmentModifiers modifiers)
        {
            // the default is to do nothing
        }

        @Override // documentation inherited
        public Component createTooltipComponent (
                ProjectXContext ctx, ConfigReference<ItemConfig> ref, Item item)
        {
            return createTooltipComponent(ctx, ref, item, null);
        }

        /**
         * Creates the tooltip.
         */
        public Component createTooltipComponent (ProjectXContext ctx, ConfigReference<ItemConfig> ref, Item item,
                Map<Object, Component> blankPills)
        {
            // create a level item if necessary
            if (!(item instanceof LevelItem)) {
                // Tooltips may be asked for a bare reference or a non-level item, so a temporary
                // LevelItem is built to have heat and variants to read.
                item = createItem(ref, ctx.getConfigManager());
            }
            LevelItem litem = (LevelItem)item;

            int level = litem.getLevel();
            MessageBundle msgs = ctx.getMessageManager().getBundle("item");

            // The base window is built first, and its "tooltip_pills" container is then refilled,
            // dropping whatever the layout holds there.
            UserInterface tip = buildBaseTooltip(ctx, litem, msgs, level);

            List<Component> pills = buildPills(ctx, litem, msgs, level, blankPills);
            Container cont = (Container) tip.getComponent("tooltip_pills");
            cont.removeAll();
            for (Component pill : pills) {
                cont.add(pill);
            }

            return tip;
        }

        /**
         * Prepares a comparison between the two gear items.
         */
        public Component createComparisonTooltip (ProjectXContext ctx, LevelItem item,
                LevelItem oitem, boolean flip)
        {
            // The comparison window's own contents are cleared, so it holds only the two tooltips.
            UserInterface compare =
                new UserInterface(ctx, "ui/window/tooltip_compare.dat");
            Container cont = (Container) compare.getComponent("tip_container");
            cont.removeAll();

            Level original = (Level)oitem.getOriginal(ctx.getConfigManager());

            Map<Object, Component> blankPills = Maps.newHashMap();

            // put the tooltips in the order given by the flip flag
            cont.add(original.createTooltipComponent(ctx, oitem.getConfig(), oitem, blankPills));
            cont.add(flip ? 0 : 1, createTooltipComponent(ctx, item.getConfig(), item,
                blankPills));

            return compare;
        }

        /**
         * Returns the item's level table.
         */
        public LevelTableConfig.Original getLevelTable (ConfigManager cfgmgr)
        {
            // A missing level table is cached as NULL_TABLE, so a lookup that fails isn't retried
            // on every call.
            LevelTableConfig.Original table = (_levelTable == null) ? null : _levelTable.get();
            if (table == null) {
                ItemPropertyConfig.LevelItemProps props =
                    (ItemPropertyConfig.LevelItemProps)getProps(cfgmgr);
                // The props cast assumes the item's property table yields LevelItemProps. getProps
                // returns NULL_PROPS when the table is missing.
                LevelTableConfig config = cfgmgr.getConfig(LevelTableConfig.class, props.levelTable);
                table = (config == null) ? null : config.getOriginal(cfgmgr);
                if (table == null) {
                    table = LevelTableConfig.NULL_TABLE;
                }
                _levelTable = new SoftReference<LevelTableConfig.Original>(table);
            }
            return table;
        }

        /**
         * Same as {@link #getLevelCount}: the number of levels the item can reach.
         */
        public int getMaxLevel (ConfigManager cfgmgr)
        {
            return getLevelCount(cfgmgr);
        }

        /**
         * Returns the number of levels this item can hold.
         */
        public int getLevelCount (ConfigManager cfgmgr)
        {
            // -1 marks the count as not yet computed; invalidate() resets it to -1.
            if (_levelCount == -1) {
                _levelCount = getLevelTable(cfgmgr).getLevelCount(cfgmgr);
            }
            return _levelCount;
        }

        /**
         * Returns the damage types that the item deals at its current level, in the order of
         * {@link ItemCodes#compareDamageTypes}.
         */
        public List<DamageSummary.DamageType> getDamageTypes (ProjectXContext ctx, LevelItem litem)
        {
            DamageSummary summary = new DamageSummary();
            litem.getLevelConfig(ctx.getConfigManager(), -1).modifyDamage(
                summary, 30, (Class)null, false);
            DamageSummary.Total total = summary.getGrandTotal();
            List<DamageSummary.DamageType> types = Lists.newArrayList();
            for (DamageSummary.DamageType type : ItemCodes.compareDamageTypes) {
                if (total.damage.fetch(type).value > 0) {
                    types.add(type);
                }
            }
            return types;
        }

        /**
         * Returns the combined modifier config for the item at
         * the specified level.
         */
        public LevelConfig getLevelConfig (ConfigManager cfgmgr, int level)
        {
            // Negative levels skip the cache and table and return only the global modifier.
            if (level >= 0) {
                if (_levelMap == null) {
                    _levelMap = Maps.newHashMap();
                }
                SoftReference<LevelConfig> ref = _levelMap.get(level);
                // Entries are soft, so a cleared entry is rebuilt below just as if it were absent.
                if (ref != null && ref.get() != null) {
                    return ref.get();
                }
                // find all the levels from the table that apply
                List<LevelConfig> levelList = Lists.newArrayList();
                levelList.add(globalModifier); // always apply the global first
                LevelTableConfig.Original table = getLevelTable(cfgmgr);
                table.addLevels(cfgmgr, level, levelList);
                // If the table adds nothing, the global modifier is cached directly instead of a
                // one-element Compound.
                if (levelList.size() == 1) {
                    ref = new SoftReference<LevelConfig>(globalModifier);
                } else {
                    LevelConfig.Compound compound = new LevelConfig.Compound();
                    compound.levels = levelList.toArray(
                        new LevelConfig[levelList.size()]);
                    ref = new SoftReference<LevelConfig>(compound);
                }
                _levelMap.put(level, ref);
                return ref.get();
            }
            return globalModifier;
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // All three level caches depend on configs that may have changed, so each is reset
            // along with the inherited props cache.
            super.invalidate();
            _levelTable = null;
            _levelCount = -1;
            if (_levelMap != null) {
                _levelMap.clear();
            }
        }

        /**
         * Builds the list of stats to show as pills on the tooltip.
         */
        protected List<Component> buildPills (ProjectXContext ctx, LevelItem litem, MessageBundle msgs,
                int level, Map<Object, Component> blankPills)
        {
            List<Component> pills = Lists.newArrayList();
            // Pill order is fixed: base stats, then one pill per resolvable variant, then level
            // bonuses. Unresolvable variants are skipped.
            getBasePills(ctx, litem, msgs, pills, blankPills);
            List<ConfigReference<VariantConfig>> variants = litem.getVariants();
            if (variants != null) {
                for (ConfigReference<VariantConfig> vref : variants) {
                    VariantConfig variant = ctx.getConfigManager().getConfig(VariantConfig.class, vref);
                    VariantConfig.Original original =
                        (variant == null) ? null : variant.getOriginal(ctx.getConfigManager());
                    if (original != null) {
                        pills.add(original.getPill(ctx, msgs));
                    }
                }
            }

            getLevelPills(ctx, litem, msgs, pills);
            return pills;
        }

        /**
         * Add the item's non base level pills
         */
        protected void getLevelPills (ProjectXContext ctx, LevelItem litem, MessageBundle msgs,
                List<Component> pills)
        {
            // Level -1 yields the global modifier only.
            LevelConfig config = litem.getLevelConfig(ctx.getConfigManager(), -1);

            // Health is read at the current party depth, or at 30 outside a party.
            int health = config.healthIncrease(getCurrentDepth(ctx));
            if (health != 0) {
                // The message is given health divided by 40 with integer division. For example,
                // 100 shows as 2 and -39 shows as 0.
                String desc = msgs.get("m.health_" + ((health > 0) ? "bonus" : "penalty"),
                        health / 40);
                pills.add(createBonusPill(ctx, health > 0, desc, null));
            }

            EquipmentModifiers modifiers = new EquipmentModifiers();
            ConfigManager cfgmgr = ctx.getConfigManager();
            // A null class gives the modifiers that apply to every weapon. The per-weapon loop
            // below reports only the difference from these.
            config.updateModifiers(modifiers, (Class)null);
            if (modifiers.chargeTime != 0) {
                float value = modifiers.chargeTime;
                String desc =
                    msgs.get("m.charge_" + ((value > 0) ? "reduction" : "increase"),
                    msgs.get(ItemValueKey.CHARGE.key(value)));
                // A positive charge time change counts as a reduction, shown in bonus colors.
                pills.add(createBonusPill(ctx, value > 0, desc, null));
            }

            if (modifiers.speed != 0) {
                float value = modifiers.speed;
                String desc =
                    msgs.get("m.speed_" + ((value < 0) ? "decrease" : "increase"),
                    msgs.get(ItemValueKey.SPEED.key(value)));
                pills.add(createBonusPill(ctx, value > 0, desc, null));
            }

            if (modifiers.attackSpeed != 0) {
                float value = modifiers.attackSpeed;
                String desc =
                    msgs.get("m.attack_speed_" + ((value < 0) ? "decrease" : "increase"),
                    msgs.get(ItemValueKey.SPEED.key(value)));
                pills.add(createBonusPill(ctx, value > 0, desc, null));
            }

            for (LevelConfig.Weapons w : LevelConfig.Weapons.values()) {
                EquipmentModifiers wmod = new EquipmentModifiers();
                config.updateModifiers(wmod, w.getWClass());

                // Weapon-specific pills show only the extra over the general value. For example, a
                // general charge of 0.1 and a sword charge of 0.3 give a sword pill of 0.2.
                if (modifiers.chargeTime != wmod.chargeTime) {
                    float value = wmod.chargeTime - modifiers.chargeTime;
                    String desc =
                        msgs.get("m.charge_" + ((value > 0) ? "reduction" : "increase"),
                            msgs.get(ItemValueKey.CHARGE.key(value)));
                    pills.add(createBonusPill(ctx, value > 0, desc, w.icon()));
                }
                if (modifiers.attackSpeed != wmod.attackSpeed) {
                    float value = wmod.attackSpeed - modifiers.attackSpeed;
                    String desc =
                        msgs.get("m.attack_speed_" + ((value < 0) ? "decrease" : "increase"),
                            msgs.get(ItemValueKey.SPEED.key(value)));
                    pills.add(createBonusPill(ctx, value > 0, desc, w.icon()));
                }
            }
        }

        /**
         * Builds the base tooltip information.
         */
        protected UserInterface buildBaseTooltip (ProjectXContext ctx, LevelItem litem,
                MessageBundle msgs, int level)
        {
            // Levels are shown one-based and zero-padded. For example, level 0 shows as "01" and
            // level 11 as "12".
            String levelStr = String.format("%1$02d", level + 1);
            // use the existing level count vs max.
            float progress = litem.getNextLevelProgress(getLevelCount(ctx.getConfigManager()),
                (ItemPropertyConfig.LevelItemProps)getProps(ctx.getConfigManager()));
            // A negative progress is read as the item being at its maximum level.
            String maxLevel = (progress < 0) ? "True" : "False";
            String description = getFlavor(ctx, msgs, litem);
            String equipped = "False";
            String type = msgs.get(getType());
            if (ctx.getPlayerObject().isEquipped(litem)) {
                equipped = "True";
                // Equipped items wrap the type text in the "m.equipped" message.
                type = msgs.get("m.equipped", type);
            }
            if (litem.isPermanent()) {
                description = compound(msgs, msgs.get("m.item_permanent"), description);
            } else if (lockOnEquip) {
                String ldesc = msgs.get(litem.isLocked() ? "m.item_locked" : "m.item_lockable");
                description = compound(msgs, ldesc, description);
            }
            if (litem.getExpire() != null) {
                // The expiry is appended after the other text, unlike the notices above, which are
                // put in front.
                description = compound(msgs, description, msgs.get("m.expires",
                    SDF.format(litem.getExpire())));
            }

            // The heat bar width is 16 plus progress times 104. For example, a progress of 0.5
            // gives 16 + 52 = 68.
            return new UserInterface(ctx, "ui/window/tooltip_level.dat",
                "Type", type.toUpperCase(),
                "Name", getName(ctx, litem).toUpperCase(),
                "Flavor", description,
                "Level", levelStr,
                "Heat", 16 + (int)(progress * 104),
                "Max Level", maxLevel,
                "Rarity", Integer.toString(rarity),
                "Equipped", equipped
                );
        }

        /**
         * Adds items to the popup menu associated with this original.
         */
        @Override
        public void addMenuItems (ProjectXContext ctx, Item item, ItemPopupMenu popup)
        {
            if (ItemSlot.canEquipItems(ctx)) {
                PlayerObject plobj = ctx.getPlayerObject();
                int slot = plobj.getEquipmentIndex(item);
                // An item in an unremovable slot gets no unequip entry and may only be swapped
                // into a slot that is already occupied.
                boolean unremovable = IntListUtil.contains(UNREMOVABLE_SLOTS, slot);
                // Indices 0 through 12 cover every equipment slot checked here, including the
                // dungeon slot 12.
                for (int ii = 0; ii < 13; ii++) {
                    if (isEquippable(ii) && plobj.isEquippable(ii)) {
                        if (slot == ii) {
                            if (!unremovable) {
                                popup.addMenuItem("unequip_" + ii);
                            }
                        } else if ((!unremovable || plobj.getEquipmentItem(ii) != null) &&
                                plobj.gearQualifies(ctx.getConfigManager(), item, ii)) {
                            popup.addMenuItem("equip_" + ii);
                        }
                    }
                }
            }
            // Generic entries such as drop, compare and delete come after the equip entries.
            super.addMenuItems(ctx, item, popup);
        }

        /**
         * Fills in the base pills of the tooltip device info
         */
        protected abstract void getBasePills (ProjectXContext ctx, LevelItem item, MessageBundle msgs,
                List<Component> pills, Map<Object, Component> blankPills);

        /**
         * Utility method to create bonus panels with the right art and colors selected for easy passing around.
         */
        protected Component createBonusPill (ProjectXContext ctx, boolean bonus, String desc, String icon)
        {
            return new UserInterface(ctx, "ui/window/tooltip_parts/bonus.dat",
                "Color", (bonus ? "Bonus" : "Penalty"),
                "Description", desc,
                "Bonus Icon", icon,
                "Toggle Icon", (icon != null));
        }

        /**
         * Checks the blank pills to see if the key should be shown or not.
         */
        protected boolean showPill (Map<Object, Component> blankPills, Object key, boolean show)
        {
            // Without shared blank tracking (no comparison), or when this stat has a value, the
            // stat's own value decides.
            if (blankPills == null || show) {
                return show;
            }
            // A null entry means the other tooltip showed this stat with a value, so a blank bar
            // is shown here to line the rows up. A component entry means the other tooltip's bar
            // was blank too, so that bar is removed and neither tooltip shows the row.
            if (blankPills.containsKey(key)) {
                if (blankPills.get(key) == null) {
                    return true;
                }
                Component comp = blankPills.get(key);
                Container cont = (Container)comp.getParent();
                cont.remove(comp);
                return false;
            }
            return true;
        }

        /**
         * Pulls out the current depth from the party object to be used for calculations.
         */
        protected int getCurrentDepth (ProjectXContext ctx)
        {
            PartyObject partyobj = ctx.getPartyDirector().getDObject(PartyObject.class);
            // Outside a party, depth 30 is used, the same depth used for damage display elsewhere.
            return partyobj != null ? partyobj.depth : 30;
        }

        /** A reference to the level table used for determining how many
         * levels this item has. */
        @DeepOmit
        protected transient SoftReference<LevelTableConfig.Original> _levelTable;

        /** The number of levels granted by the level table. */
        @DeepOmit
        protected transient int _levelCount = -1;

        /** A reference to the table determining the level modifiers
         * for this item mapped by a collection of connected levels. */
        @DeepOmit
        protected transient Map<Integer, SoftReference<LevelConfig>> _levelMap;
    }

    /**
     * An abstract base for armor and helm items.
     */
    public static abstract class Gear extends Level
    {
        /** The model to display for the item. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> model;

        /** The item's ability to defend the player from damage. */
        @Editable
        public DefenseConfig defense = new DefenseConfig.Normal();

        /**
         * Returns a reference to the colorized model.
         */
        public ConfigReference<ModelConfig> getColorizedModel (int color)
        {
            return withColorization(color, model);
        }

        @Override // documentation inherited
        public boolean isPreviewable ()
        {
            return model != null;
        }

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            preloads.add(new Preloadable.Model(model));
        }

        @Override // documentation inherited
        protected void getBasePills (ProjectXContext ctx, LevelItem item, MessageBundle msgs,
                List<Component> pills, Map<Object, Component> blankPills)
        {
            UserInterface defenseUI = new UserInterface(ctx, "ui/window/tooltip_parts/container_stats.dat",
                "Stat Title", msgs.get("t.defense_power"));
            Container cont = (Container)defenseUI.getComponent("stats");
            // Entry 1 of the template's stats container is removed, so only its first child
            // remains. The count > 1 checks below therefore mean at least one stat was added.
            cont.remove(1);
            ConfigManager cfgmgr = ctx.getConfigManager();
            // The last level index, used for the potential bar.
            int levelCount = getLevelCount(cfgmgr) - 1;

            for (DamageSummary.DamageType dt : compareDamageTypes) {
                // -1 means the current level's defense; the second call reads the value at maximum
                // level.
                float def = DamageUtil.getDefenseValue(item, dt, cfgmgr, -1) * defenseScale();
                float mdef =
                    DamageUtil.getDefenseValue(item, dt, cfgmgr, levelCount) * defenseScale();
                boolean show = def > 0 || mdef > 0;
                if (showPill(blankPills, dt, show)) {
                    String name = dt.toString().toLowerCase();
                    // Bar widths are the value plus a 14-pixel base, capped at 164. A zero value
                    // gives width 0. For example, a defense of 40 gives 54.
                    int value = Math.min((int)(def > 0 ? def + 14 : 0), 164);
                    int max = Math.min((int)(mdef > 0 ? mdef + 14 : 0), 164);
                    UserInterface stat = new UserInterface(ctx, "ui/window/tooltip_parts/stat_bar.dat",
                        "Icon", "ui/icon/stats/defense_" + name + ".png",
                        "Stat Label", msgs.get("t." + name), "Alignment", "Left",
                        "Bonus Width", value, "Bonus Potential Width", max);
                    cont.add(stat);
                    if (blankPills != null) {
                        // Records whether this stat showed a value (null) or is a blank bar (the
                        // component), for the other tooltip's showPill check.
                        blankPills.put(dt, show ? null : stat);
                    }
                }
            }
            // some custom stats require special handling
            getDefensePills(ctx, item, msgs, cont, blankPills);

            if (cont.getComponentCount() > 1) {
                pills.add(defenseUI);
            }

            UserInterface statusUI = new UserInterface(ctx, "ui/window/tooltip_parts/container_stats.dat",
                "Stat Title", msgs.get("t.status_resist"));
            cont = (Container)statusUI.getComponent("stats");
            cont.remove(1);
            for (StatusCondition sc : StatusCondition.values()) {
                if (!sc.isEnabled()) {
                    continue;
                }
                int res = DamageUtil.getResist(item, sc.mask(), cfgmgr, -1);
                int mres = DamageUtil.getResist(item, sc.mask(), cfgmgr, levelCount);
                boolean show = res != 0 || mres != 0;
                if (showPill(blankPills, sc, show)) {
                    UserInterface stat = CharacterTooltip.createStatusPill(ctx, msgs, sc, res, mres);
                    cont.add(stat);
                    if (blankPills != null) {
                        blankPills.put(sc, show ? null : stat);
                    }
                }
            }
            if (cont.getComponentCount() > 1) {
                pills.add(statusUI);
                if (blankPills != null) {
                    // Registered so a second tooltip with no resistances can remove this status
                    // panel.
                    blankPills.put("status", statusUI);
                }
            } else if (blankPills != null) {
                // With no status stats here, the other tooltip's status panel is removed as well.
                Component comp = blankPills.get("status");
                if (comp != null) {
                    Container tmpCont = (Container) comp.getParent();
                    tmpCont.remove(comp);
                }
            }
        }

        @Override // documentation inherited
        protected void getLevelPills (ProjectXContext ctx, LevelItem litem, MessageBundle msgs, List<Component> pills)
        {
            super.getLevelPills(ctx, litem, msgs, pills);
            LevelConfig config = litem.getLevelConfig(ctx.getConfigManager(), -1);

            DamageSummary summary = new DamageSummary();
            // Damage is summarized at depth 30 with no weapon class, giving the item's general
            // damage scales.
            config.modifyDamage(summary, 30, (Class)null, true);

            float value = summary.getCapScale();
            if (value != 0f) {
                String desc = msgs.get("m.damage_" + ((value < 0) ? "penalty" : "bonus"),
                        msgs.get(ItemValueKey.DAMAGE.key(value)));
                pills.add(createBonusPill(ctx, value > 0, desc, null));
            }

            for (Map.Entry<String, MutableFloat> entry : summary.getTagScales().entrySet()) {
                float tvalue = entry.getValue().value;
                String desc = msgs.get("m.tagged_damage_" + ((tvalue < 0) ? "penalty" : "bonus"),
                        msgs.get(ItemValueKey.DAMAGE.key(tvalue)), msgs.get("t." + entry.getKey()));
                pills.add(createBonusPill(ctx, tvalue > 0, desc, null));
            }

            for (LevelConfig.Weapons w : LevelConfig.Weapons.values()) {
                DamageSummary wsummary = new DamageSummary();
                config.modifyDamage(wsummary, 30, w.getWClass(), true);
                float wvalue = wsummary.getCapScale();
                // Per-weapon pills report only the difference from the general cap scale.
                if (wvalue != value) {
                    wvalue = wvalue - value;
                    String desc = msgs.get("m.damage_" + ((wvalue < 0) ? "penalty" : "bonus"),
                            msgs.get(ItemValueKey.DAMAGE.key(wvalue)));
                    pills.add(createBonusPill(ctx, wvalue > 0, desc, w.icon()));
                }

                for (Map.Entry<String, MutableFloat> entry : wsummary.getTagScales().entrySet()) {
                    wvalue = entry.getValue().value;
                    MutableFloat ovalue = summary.getTagScales().get(entry.getKey());
                    // Tag scales equal to the general value are skipped. Tags new for this weapon
                    // are shown at their full value.
                    if (ovalue != null && ovalue.value == wvalue) {
                        continue;
                    } else if (ovalue != null) {
                        wvalue = wvalue - ovalue.value;
                    }
                    String desc = msgs.get("m.tagged_damage_" + ((wvalue < 0) ? "penalty" : "bonus"),
                            msgs.get(ItemValueKey.DAMAGE.key(wvalue)),
                            msgs.get("t." + entry.getKey()));
                    pills.add(createBonusPill(ctx, wvalue > 0, desc, w.icon()));
                }
            }
        }

        /**
         * Returns the scaling to apply to the defense values.
         */
        protected float defenseScale ()
        {
            // Gear defense is shown at three quarters of its raw value. Shields override this
            // below.
            return 0.75f;
        }

        /**
         * Gets pills for special defense types.
         */
        protected void getDefensePills (ProjectXContext ctx, LevelItem item, MessageBundle msgs, Container cont,
                Map<Object, Component> blankPills)
        {
        }
    }

    /**
     * Implemented by the items that take accessories.
     */
    public interface Accessorized
    {
        /** Returns whether the accessory's location is one of this item's. */
        public boolean supports (AccessoryConfig.Original accessory);
    }

    /**
     * The helm implementation.
     */
    public static class Helm extends Gear
        implements Accessorized
    {
        /** Whether or not this is a starter item. */
        @Editable
        public boolean starter;

        public Helm ()
        {
            icon.file = "ui/icon/inventory/icon_helmet.png";
        }

        @Override // documentation inherited
        public boolean isEquippable (int slot)
        {
            // Slot 0 is the main helm slot. Slot 3 is accepted only for manual equipping;
            // auto-equip uses slot 0 alone.
            return (slot == 0 || slot == 3);
        }

        @Override // documentation inherited
        public boolean isEquippable (int slot, boolean autoEquip)
        {
            if (autoEquip) {
                return slot == 0;
            }
            return isEquippable(slot);
        }

        @Override // documentation inherited
        public void updatePlayerModelArgs (int color, ArgumentMap args)
        {
            args.put("Helmet", getColorizedModel(color));
        }

        @Override // documentation inherited
        public Group getGroup ()
        {
            return Group.HELM;
        }

        @Override // from Accessorized
        public boolean supports (AccessoryConfig.Original accessory)
        {
            return ItemCodes.helmLocations.contains(accessory.location);
        }
    }

    /**
     * The armor implementation.
     */
    public static class Armor extends Gear
        implements Accessorized
    {
        /** Whether or not this is a starter item. */
        @Editable
        public boolean starter;

        public Armor ()
        {
            icon.file = "ui/icon/inventory/icon_armor.png";
        }

        @Override // documentation inherited
        public boolean isEquippable (int slot)
        {
            // Slot 1 is the armor slot used by auto-equip. Slot 4 is accepted only for manual
            // equipping.
            return (slot == 1 || slot == 4);
        }

        @Override // documentation inherited
        public boolean isEquippable (int slot, boolean autoEquip)
        {
            if (autoEquip) {
                return slot == 1;
            }
            return isEquippable(slot);
        }

        @Override // documentation inherited
        public void updatePlayerModelArgs (int color, ArgumentMap args)
        {
            args.put("Armor", getColorizedModel(color));
        }

        @Override // documentation inherited
        public Group getGroup ()
        {
            return Group.ARMOR;
        }

        @Override // from Accessorized
        public boolean supports (AccessoryConfig.Original accessory)
        {
            return ItemCodes.armorLocations.contains(accessory.location);
        }
    }

    /**
     * The shield implementation.
     */
    public static class Shield extends Gear
    {
        /** The effect to display when shields absorb damage. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> effect;

        /** The effect to display when shields break. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> breakEffect;

        /** The maximum health of the shield. */
        @Editable(min=0.0, hgroup="t")
        public int hitPoints = 8;

        /** Scales the shield value with depth. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> healthScale;

        /** Time to regain in a usable state after breaking. */
        @Editable(min=0.0, hgroup="t")
        public int regenTime = 5000;

        /** Time to play shield absorbing attacks. */
        @Editable(min=0.0, hgroup="r")
        public int hitTime = 2000;

        /** Time to play shield shattering. */
        @Editable(min=0.0, hgroup="r")
        public int breakTime = 7000;

        /** Adjusts the player speed while defending. */
        @Editable(min=-1, step=0.01, hgroup="d")
        public float defendingSpeed = 0;

        /** The delay in between defending and initiating an action. */
        @Editable(min=0.0, hgroup="d")
        public int actionDelay = 0;

        /** An action to execute while defending. */
        @Editable(nullable=true)
        public ActionConfig action;

        /** An effect to play for the shield's action. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> actionEffect;

        public Shield ()
        {
            icon.file = "ui/icon/inventory/icon_shield.png";
        }

        /**
         * Returns the maximum health for the shield.
         */
        public int getMaxHealth (ConfigManager cfgmgr, int depth)
        {
            DepthScaleConfig config = cfgmgr.getConfig(DepthScaleConfig.class, healthScale);
            // Without a depth scale the shield has zero health. Otherwise the health depends on
            // depth and rarity.
            return config == null ? 0 : (int)config.getValue(cfgmgr, depth, rarity);
        }

        @Override // documentation inherited
        public boolean isEquippable (int slot)
        {
            return (slot == 2);
        }

        @Override // documentation inherited
        public void updatePlayerModelArgs (int color, ArgumentMap args)
        {
            // The shield model is passed uncolorized, unlike helm and armor.
            args.put("Shield", model);
        }

        @Override // documentation inherited
        public Group getGroup ()
        {
            return Group.SHIELD;
        }

        @Override // documentation inherited
        public void updateModifiers (EquipmentModifiers modifiers)
        {
            modifiers.defendingSpeed += defendingSpeed;
        }

        @Override // documentation inherited
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            super.getUpdateReferences(refs);
            refs.add(DepthScaleConfig.class, healthScale);
        }

        @Override // documentation inherited
        protected void getDefensePills (ProjectXContext ctx, LevelItem item, MessageBundle msgs, Container cont,
                Map<Object, Component> blankPills)
        {
            // Health is read at depth 30. The bar is (health / 40) × 6 + 14, capped at 164; for
            // example, 400 health gives 74.
            int health = getMaxHealth(ctx.getConfigManager(), 30);
            health = Math.min((health / 40) * 6 + 14, 164);
            UserInterface stat = new UserInterface(ctx, "ui/window/tooltip_parts/stat_bar.dat",
                    "Icon", "ui/icon/stats/shield_health.png", "Stat Label", msgs.get("t.health"),
                    "Alignment", "Left", "Bonus Width", health, "Bonus Potential Width", 0);
            cont.add(stat);
        }

        @Override // documentation inherited
        protected float defenseScale ()
        {
            // Shield defense is shown at half the gear scale.
            return 0.375f;
        }
    }

    /**
     * The trinket implementation.
     */
    public static class Trinket extends Gear
    {
        public Trinket ()
        {
            icon.file = "ui/icon/inventory/icon_misc.png";
        }

        @Override // documentation inherited
        public boolean isEquippable (int slot)
        {
            return IntListUtil.contains(TRINKET_SLOTS, slot);
        }

        @Override // documentation inherited
        public Group getGroup ()
        {
            return Group.TRINKET;
        }
    }

    /**
     * The dungeon equippable implementation.
     */
    public static class Dungeon extends Gear
    {
        /** The item count. */
        @Editable(min=0)
        public int count;

        public Dungeon ()
        {
            icon.file = "ui/icon/inventory/icon_misc.png";
        }

        @Override // from Original
        public boolean isValidIndex (int idx)
        {
            // Dungeon gear rejects every index, including -1 and 0.
            return false;
        }

        @Override // documentation inherited
        public boolean isEquippable (int slot)
        {
            // Slot 12 is the only slot for dungeon gear and also its auto-equip slot.
            return (slot == 12);
        }

        @Override // from Original
        public int getAutoEquipSlot ()
        {
            return 12;
        }

        @Override // from Original
        public String getType ()
        {
            return "m.dungeon_gear";
        }

        @Override // from Original
        public boolean isTransient ()
        {
            return true;
        }

        @Override // documentation inherited
        public Group getGroup ()
        {
            return Group.EQUIPPABLE;
        }

        @Override // from Original
        public ConfigReference<ActorConfig> getDropConfig (Item item, boolean loot, boolean dropped)
        {
            // Dropping dungeon gear spawns an equip actor that carries the model, instead of the
            // generic loot drop.
            return new ConfigReference<ActorConfig>("Item/Equip",
                "Dungeon Item", item.getConfig(), "Model", model);
        }
    }

    /**
     * The metamineral implementation.
     */
    public static class MetaMineral extends Gear
    {
        /** The mineral the metamineral represents. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> mineral;

        /** The number of minerals that this metamineral represents. */
        @Editable
        public int mineralCount = 1;

        /** The mineral model to use when dropping. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> actorModel;

        public MetaMineral ()
        {
            icon.file = "ui/icon/inventory/icon_mineral.png";
        }

        @Override // from Original
        public boolean isEquippable (int slot)
        {
            return (slot == 5);
        }

        @Override // from Original
        public String getType ()
        {
            return "m.meta_mineral";
        }

        @Override // from Original
        public boolean isTransient ()
        {
            return true;
        }

        @Override // from Original
        public void updatePlayerModelArgs (int color, ArgumentMap args)
        {
            args.put("Material", model);
        }

        @Override // from Original
        public ConfigReference<ActorConfig> getDropConfig (Item item, boolean loot, boolean dropped)
        {
            // Metaminerals drop as a mineral actor with their own actor model.
            return new ConfigReference<ActorConfig>("Mineral/Base",
                "Meta Mineral", item.getConfig(), "Model", actorModel);
        }

        @Override // from Original
        public String getDropVariant ()
        {
            return "mineral-Red";
        }
    }

    /**
     * The base weapon implementation.
     */
    public static abstract class Weapon extends Level
    {
        /** The model to display when wielding the item. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> model;

        @Override // documentation inherited
        public boolean isPreviewable ()
        {
            return model != null;
        }

        /** The attack values defined for the weapon. */
        @Editable
        public AttackValue[] attackValues = new AttackValue[0];

        /** Affects the attack speed display on the tooltip. */
        @Editable(min=0, max=10)
        public int displaySpeed = 0;

        /** The status conditions that this weapon can cause or be resistant to. */
        @Editable
        public StatusValue[] statusValues = new StatusValue[0];

        /** The list of attacks for this weapon. */
        @Editable
        public AttackConfig.AttackReference[] attacks = new AttackConfig.AttackReference[0];

        /** An attack to execute when the attack button is released before the weapon is charged. */
        @Editable(nullable=true)
        public ConfigReference<AttackConfig> incompleteChargedAttack;

        /** An attack to execute after the weapon is charged. */
        @Editable(nullable=true)
        public ConfigReference<AttackConfig> chargedAttack;

        /** An attack to execute when the cooldown completes. */
        @Editable(nullable=true)
        public ConfigReference<AttackConfig> cooldownAttack;

        /** The effect to display when the weapon causes damage. */
        @Editable(nullable=true)
        public ConfigReference<EffectConfig> damageEffect;

        /** The amount of time to charge before an attack with the weapon is enhanced. */
        @Editable(min=0.0, hgroup="c")
        public int chargeTime = 2000;

        /** Scales the player speed while charging. */
        @Editable(min=0.0, step=0.01, hgroup="c")
        public float chargingSpeed = 1f;

        /** Distance that the weapon starts from the actor. */
        @Editable(min=0.0, step=0.1, hgroup="t")
        public float targetingDist = 3f;

        /** The angle (plus or minus) to check for actors to target. */
        @Editable(min=0.0, max=89, step=1, hgroup="t")
        public float targetingAngle = 90f;

        /** Indicates that we should convert an attack into targeting if the player is moving while swinging. */
        @Editable(hgroup="u")
        public boolean targetingMoving = true;

        /** Scales the player speed while attacking. */
        @Editable(min=0.0, step=0.01, hgroup="u")
        public float attackingSpeed = 1f;

        /** Max number for chaining attacks together. */
        @Editable(min=0.0, hgroup="l")
        public int maxChain = 0;

        /** The cooldown time for attack chains. */
        @Editable(min=0.0, hgroup="l")
        public int chainCooldown = 0;

        /**
         * Returns the name of the animation to cycle to idle.
         */
        public abstract String getIdle ();

        /**
         * Returns the name of the animation to cycle to charging.
         */
        public abstract String getCharge ();

        /**
         * Whether or not player movement is blended while attacking.
         */
        public boolean isBlended ()
        {
            return true;
        }

        /**
         * Whether or not attack cycling is active.
         */
        public boolean cycleAttacks ()
        {
            return true;
        }

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The weapon model, every attack, and the three special attacks are all preloaded.
            preloads.add(new Preloadable.Model(model));
            for (AttackConfig.AttackReference attack : attacks) {
                attack.getPreloads(cfgmgr, preloads);
            }
            preloads.add(new Preloadable.Config(AttackConfig.class, incompleteChargedAttack));
            preloads.add(new Preloadable.Config(AttackConfig.class, chargedAttack));
            preloads.add(new Preloadable.Config(AttackConfig.class, cooldownAttack));
        }

        @Override // from Original
        public boolean isEquippable (int slot)
        {
            return IntListUtil.contains(WEAPON_SLOTS, slot);
        }

        @Override // from Original
        public void updatePlayerModelArgs (int color, ArgumentMap args)
        {
            args.put("Weapon", model);
        }

        /**
         * Adds the pills for the status values.
         */
        public void addStatusValues (ProjectXContext ctx, MessageBundle msgs, List<Component> pills)
        {
            for (StatusValue sv : statusValues) {
                for (StatusCondition sc : StatusCondition.values()) {
                    // One pill is made for each status condition whose mask bit is set. A single
                    // flags value can therefore produce several pills.
                    if ((sv.flags & sc.mask()) != 0) {
                        String desc;
                        if (sv.positive) {
                            desc = msgs.get("m.status_cause", sv.getChance(msgs), sv.getValue(msgs),
                                    msgs.get(sc.key()));
                        } else {
                            desc = msgs.get("m.status_receive", msgs.get(sc.key()));
                        }
                        pills.add(createBonusPill(ctx, sv.positive, desc, sc.icon()));
                    }
                }
            }
        }

        /**
         * Populates base attack damage into a damage summary.
         */
        public void populateDamageSummary (ProjectXContext ctx, DamageSummary summary)
        {
            ConfigManager cfgmgr = ctx.getConfigManager();
            for (AttackValue av : attackValues) {
                // Attack values are read at depth 30, the same depth used for the rest of the
                // tooltip.
                float damage = (float)av.getValue(cfgmgr, this, 30);
                if (attackValues.length > 1) {
                    // With several attack values, each is reduced by its 1/n share.
                    damage = DamageSummary.getDecreaseDamage(damage, 1f/attackValues.length);
                }
                // 65535 is passed through as given.
                summary.addDamage(65535, av.damageType, damage, false, false);
            }
        }

        @Override // documentation inherited
        protected void getBasePills (ProjectXContext ctx, LevelItem litem, MessageBundle msgs, List<Component> pills,
                Map<Object, Component> blankPills)
        {
            UserInterface attackUI = new UserInterface(ctx, "ui/window/tooltip_parts/container_stats.dat",
                "Stat Title", msgs.get("t.attack_power"));
            Container cont = (Container)attackUI.getComponent("stats");
            cont.remove(1);
            ConfigManager cfgmgr = ctx.getConfigManager();
            DamageSummary summary = new DamageSummary();
            populateDamageSummary(ctx, summary);
            // The clone is taken before any level modifiers are applied, so the current and
            // maximum levels start from the same base damage.
            DamageSummary msummary = summary.clone();
            EquipmentModifiers modifiers = new EquipmentModifiers();
            EquipmentModifiers mmodifiers = new EquipmentModifiers();

            LevelConfig config = litem.getLevelConfig(cfgmgr, -1);
            config.modifyDamage(summary, 30, (Class)null, false);
            config.updateModifiers(modifiers, this);
            // The potential bar uses the maximum level index, getLevelCount - 1.
            config = litem.getLevelConfig(cfgmgr, getLevelCount(cfgmgr) - 1);
            config.modifyDamage(msummary, 30, (Class)null, false);
            config.updateModifiers(mmodifiers, this);

            litem.updateVariantModifiers(cfgmgr, modifiers);
            litem.updateVariantModifiers(cfgmgr, mmodifiers);

            DamageSummary.Total total = summary.getGrandTotal();
            DamageSummary.Total mtotal = msummary.getGrandTotal();

            for (DamageSummary.DamageType type : ItemCodes.compareDamageTypes) {
                // scale the damage for display on the stat bar
                float damage = total.damage.fetch(type).value * 0.41666666f;
                float mdamage = mtotal.damage.fetch(type).value * 0.41666666f;
                boolean show = damage > 0 || mdamage > 0;
                if (showPill(blankPills, type, show)) {
                    String name = type.toString().toLowerCase();
                    int value = Math.min((int)(damage > 0 ? damage + 14 : 0), 164);
                    int max = Math.min((int)(mdamage > 0 ? mdamage + 14 : 0), 164);
                    UserInterface stat = new UserInterface(ctx, "ui/window/tooltip_parts/stat_bar.dat",
                            "Icon", "ui/icon/stats/attack_" + name + ".png",
                            "Stat Label", msgs.get("t." + name), "Alignment", "Left",
                            "Bonus Width", value, "Bonus Potential Width", max);
                    cont.add(stat);
                    if (blankPills != null) {
                        blankPills.put(type, show ? null : stat);
                    }
                }
            }

            // Speed bar width is displaySpeed times (1 + capped attack speed) times 15, plus 14.
            // For example, a displaySpeed of 5 with a modifier of 0.2 gives 90 + 14 = 104.
            float attackSpeed = 1 + ItemValueKey.SPEED.capped(modifiers.attackSpeed);
            int value = Math.min((int)((displaySpeed * attackSpeed) * 15) + 14, 164);
            attackSpeed = 1 + ItemValueKey.SPEED.capped(mmodifiers.attackSpeed);
            int max = Math.min((int)((displaySpeed * attackSpeed) * 15) + 14, 164);

            UserInterface stat = new UserInterface(ctx, "ui/window/tooltip_parts/stat_bar.dat",
                    "Icon", "ui/icon/stats/attack_speed.png", "Stat Label", msgs.get("t.speed"),
                    "Alignment", "Left", "Bonus Width", value, "Bonus Potential Width", max);
            // The speed bar is always added, so the attack panel always has more than one child.
            cont.add(stat);

            if (cont.getComponentCount() > 1) {
                pills.add(attackUI);
            }

            addStatusValues(ctx, msgs, pills);
        }

        @Override // documentation inherited
        protected void getLevelPills (ProjectXContext ctx, LevelItem litem, MessageBundle msgs, List<Component> pills)
        {
            super.getLevelPills(ctx, litem, msgs, pills);

            LevelConfig config = litem.getLevelConfig(ctx.getConfigManager(), -1);
            DamageSummary summary = new DamageSummary();
            // Passing this weapon as the class picks up tag scales specific to it.
            config.modifyDamage(summary, 30, this, false);
            for (Map.Entry<String, MutableFloat> entry : summary.getTagScales().entrySet()) {
                float tvalue = entry.getValue().value;
                String desc = msgs.get("m.tagged_damage_" + ((tvalue < 0) ? "penalty" : "bonus"),
                        msgs.get(ItemValueKey.DAMAGE.key(tvalue)), msgs.get("t." + entry.getKey()));
                pills.add(createBonusPill(ctx, tvalue > 0, desc, null));
            }
        }
    }

    /**
     * A class allowing fine grained configurability of the attack value.
     */
    public static class AttackValue extends DeepObject
        implements Exportable
    {
        /** The type of damage this item deals. */
        @Editable
        public DamageSummary.DamageType damageType = DamageSummary.DamageType.NORMAL;

        /** The attack value before any equipment/depth scaling is added. */
        @Editable
        public int value = 0;

        /** Scales the attack value with depth (final value if null). */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> depthScale;

        /**
         * Returns the attack value for the given depth and item original.
         */
        public int getValue (ConfigManager cfgmgr, Original original, int depth)
        {
            DepthScaleConfig config = cfgmgr.getConfig(DepthScaleConfig.class, depthScale);
            // Without a depth scale, the raw value is used at every depth.
            return config == null ? value : (int)config.getValue(cfgmgr, depth, original.rarity);
        }
    }

    /**
     * Holds on to the status causes and effects for equipment.
     */
    public static class StatusValue extends DeepObject
        implements Exportable
    {
        /** A set of flags identifying status conditions. */
        @Editable(editor="mask", mode="status", hgroup="p")
        public int flags;

        /** Indicates that this is a positive status power. */
        @Editable(hgroup="p")
        public boolean positive = true;

        /** The duration to apply the effect. */
        @Editable(hgroup="v")
        public StatusPower power = StatusPower.MINOR;

        /** The chance that the effect is applied. */
        @Editable(hgroup="v")
        public StatusChance chance = StatusChance.LOW;

        /**
         * Returns the value of the status as a string.
         */
        public String getValue (MessageBundle msgs)
        {
            return msgs.get(power.key());
        }

        /**
         * Returns the value of the chance as a string.
         */
        public String getChance (MessageBundle msgs)
        {
            return msgs.get(chance.key());
        }
    }

    /**
     * The sword implementation.
     */
    public static class Sword extends Weapon
    {
        public Sword ()
        {
            icon.file = "ui/icon/inventory/icon_sword.png";
        }

        @Override // documentation inherited
        public String getIdle ()
        {
            return "ready_sword";
        }

        @Override // documentation inherited
        public String getCharge ()
        {
            return "charge_sword_hold";
        }

        @Override // from Weapon
        public boolean isBlended ()
        {
            return false;
        }

        @Override // from Original
        public Group getGroup ()
        {
            return Group.SWORD;
        }
    }

    /**
     * The handgun implementation.
     */
    public static class Handgun extends Weapon
    {
        /** Whether or not to blend attacks to allow moving and attacking at the same time. */
        @Editable
        public boolean moveAndAttack = true;

        public Handgun ()
        {
            icon.file = "ui/icon/inventory/icon_handgun.png";
        }

        @Override // documentation inherited
        public String getIdle ()
        {
            return "ready_pistol";
        }

        @Override // documentation inherited
        public String getCharge ()
        {
            return "charge_pistol_hold";
        }

        @Override // from Weapon
        public boolean isBlended ()
        {
            return moveAndAttack;
        }

        @Override // from Weapon
        public boolean cycleAttacks ()
        {
            return false;
        }

        @Override // from Original
        public Group getGroup ()
        {
            return Group.HANDGUN;
        }
    }

    /**
     * The bomb implementation.
     */
    public static class Bomb extends Weapon
    {
        public Bomb ()
        {
            icon.file = "ui/icon/inventory/icon_bomb.png";
        }

        @Override // documentation inherited
        public String getIdle ()
        {
            return "ready_bomb";
        }

        @Override // documentation inherited
        public String getCharge ()
        {
            return "charge_bomb_hold";
        }

        @Override // from Original
        public Group getGroup ()
        {
            return Group.BOMB;
        }
    }

    /**
     * The craft implementation.
     */
    public static class Craft extends Original
    {
        /** What a craft item is to a battle sprite. */
        public enum SpriteFoodRole
        {
            NONE, FOOD;

            public boolean isFood ()
            {
                return this == FOOD;
            }
        }

        /** Whether battle sprites may be fed this item. */
        @Editable
        public SpriteFoodRole spriteFoodRole = SpriteFoodRole.NONE;

        @Override // documentation inherited
        public Group getGroup ()
        {
            return Group.CRAFT;
        }

        @Override // from Original
        public boolean isCraft ()
        {
            return true;
        }

        @Override // from Original
        protected String getDropVariant ()
        {
            return "item";
        }
    }

    /**
     * Represents a recipe item.
     */
    public static class Recipe extends Original
    {
        /** The recipe to add to the player's list. */
        @Editable(nullable=true)
        public ConfigReference<RecipeConfig> recipe;

        @Override // from Original
        public boolean isUsable (PlayerObject plobj, Item item)
        {
            // A recipe can be used only while the player doesn't already know it.
            return !plobj.hasRecipe(recipe);
        }

        @Override // from Original
        public ProjectXPrefs.ConfirmPrompt getPrompt ()
        {
            return ProjectXPrefs.ConfirmPrompt.REGISTER_RECIPE;
        }

        @Override // from Original
        public String usePrompt (ConfigReference<ItemConfig> item)
        {
            return MessageBundle.compose("m.use_recipe", getNameKey(item));
        }

        @Override // from Original
        public String getUseLogicClassName ()
        {
            return "com.garrotia.projectx.item.server.logic.UseLogic$Recipe";
        }

        @Override // documentation inherited
        public Component createTooltipComponent (
                ProjectXContext ctx, ConfigReference<ItemConfig> ref, Item item)
        {
            MessageBundle msgs = ctx.getMessageManager().getBundle("item");
            UserInterface ui = new UserInterface(ctx, "ui/window/tooltip_recipe.dat",
                    "Type", msgs.get(getType()).toUpperCase(),
                    "Name", getName(ctx, ref).toUpperCase(),
                    "Inner Tip", null,
                    "Flavor", getFlavor(ctx, msgs, item));

            if (recipe != null) {
                ConfigManager cfgmgr = ctx.getConfigManager();
                RecipeConfig rconfig = cfgmgr.getConfig(RecipeConfig.class, recipe);
                RecipeConfig.Original roriginal =
                    (rconfig == null) ? null : rconfig.getOriginal(cfgmgr);
                if (roriginal != null && roriginal.item != null) {
                    Component comp = ui.getComponent("tooltip_body");
                    ItemConfig config = cfgmgr.getConfig(ItemConfig.class, roriginal.item);
                    Original original =
                        (config == null) ? null : config.getOriginal(cfgmgr);
                    if (original != null) {
                        // The crafted item's own tooltip replaces the "tooltip_body" placeholder.
                        Component tip = original.createTooltipComponent(ctx, roriginal.item,
                            null);
                        comp.getParent().replace(comp, tip);
                    }

                    Container cont = (Container) ui.getComponent("tooltip_ingredients");
                    // The first label is kept only as a style template for the ingredient labels.
                    Label label = (Label) cont.getComponent(0);
                    cont.removeAll();
                    for (IngredientConfig ingredient : roriginal.ingredients) {
                        Label ilabel =
                            new Label(ctx, msgs.get("m.ingredient", ingredient.getName(ctx),
                                ingredient.count));
                        ilabel.setStyleConfigs(label.getStyleConfigs());
                        cont.add(ilabel);
                    }
                }
            }
            return ui;
        }

        @Override // from Original
        protected void addMenuItems (ProjectXContext ctx, Item item, ItemPopupMenu popup)
        {
            if (isUsable(ctx.getPlayerObject(), item)) {
                popup.addMenuItem("item", "m.learn", "use");
            }
            super.addMenuItems(ctx, item, popup);
        }

        @Override // documentation inherited
        public Group getGroup ()
        {
            return Group.RECIPE;
        }

        @Override // documentation inherited
        protected String getFlavor (ProjectXContext ctx, MessageBundle msgs, Item item)
        {
            return (ctx.getPlayerObject().hasRecipe(recipe)) ? msgs.get("m.known_recipe") :
                    (item != null && item.getItemId() > 0) ? msgs.get("m.new_recipe") :
                    msgs.get("m.unknown_recipe");
        }
    }

    /**
     * Represents an upgrade item.
     */
    public static class Upgrade extends Original
    {
        /** A number of days that the upgrade should activate. */
        @Editable(min=0)
        public int days = 30;

        /** The number of additional trinket slots to unlock on upgrade. */
        @Editable(min=0, max=2)
        public int trinketSlotBonus = 0;

        /** The number of additional weapon slots to unlock on upgrade. */
        @Editable(min=0, max=2)
        public int weaponSlotBonus = 0;

        /**
         * Returns true if this upgrade can be applied to the player.
         */
        public boolean canBeApplied (PlayerObject plobj)
        {
            // Each slot count after the bonus may not exceed the number of slots defined in
            // ItemCodes.
            return plobj.trinketSlots + trinketSlotBonus <= ItemCodes.TRINKET_SLOTS.length &&
                    plobj.weaponSlots + weaponSlotBonus <= ItemCodes.WEAPON_SLOTS.length;
        }

        /**
         * Returns true if this upgrade can be extended by the given upgrade.
         */
        public boolean canExtend (Upgrade other)
        {
            // Only upgrades with identical slot bonuses can extend one another.
            return trinketSlotBonus == other.trinketSlotBonus && weaponSlotBonus == other.weaponSlotBonus;
        }

        @Override // from Original
        public boolean isUsable (PlayerObject plobj, Item item)
        {
            return !item.isLocked() && canBeApplied(plobj);
        }

        @Override // from Original
        public ProjectXPrefs.ConfirmPrompt getPrompt ()
        {
            return ProjectXPrefs.ConfirmPrompt.USE_UPGRADE;
        }

        @Override // from Original
        public String usePrompt (ConfigReference<ItemConfig> item)
        {
            return MessageBundle.compose("m.use_upgrade", getNameKey(item));
        }

        @Override // documentation inherited
        public Group getGroup ()
        {
            return Group.UPGRADE;
        }

        @Override // documentation inherited
        public Component createTooltipComponent (
                ProjectXContext ctx, ConfigReference<ItemConfig> ref, Item item)
        {
            // Non-upgrade items fall back to the generic tooltip.
            if (!(item instanceof UpgradeItem)) { return super.createTooltipComponent(ctx, ref, item); }
            MessageBundle msgs = ctx.getMessageManager().getBundle("item");
            String description = null;
            if (trinketSlotBonus > 0) {
                description = compound(msgs, description, msgs.get("m.trinket_slots", trinketSlotBonus));
            }
            if (weaponSlotBonus > 0) {
                description = compound(msgs, description, msgs.get("m.weapon_slots", weaponSlotBonus));
            }
            // An unlocked upgrade is still inactive and shows its duration. A locked one is active
            // and shows its expiry.
            if (!item.isLocked()) {
                description = compound(msgs, description, compound(msgs, msgs.get("m.upgrade_days", days),
                        msgs.get(isUsable(ctx.getPlayerObject(), item) ? "m.click_activate" : "m.no_activate")));
            } else {
                description = compound(msgs, description, msgs.get("m.expires", SDF.format(item.getExpire())));
            }

            return new UserInterface(ctx, "ui/window/tooltip.dat",
                "Type", msgs.get(getType()).toUpperCase(),
                "Name", getName(ctx, ref).toUpperCase(),
                "Body", description,
                "Flavor", getFlavor(ctx, msgs, item),
                "Rarity", Integer.toString(rarity));
        }

        @Override // documentation inherited
        public String getUseLogicClassName ()
        {
            return "com.garrotia.projectx.item.server.logic.UseLogic$Upgrade";
        }

        @Override // from Original
        protected void addMenuItems (ProjectXContext ctx, Item item, ItemPopupMenu popup)
        {
            if (isUsable(ctx.getPlayerObject(), item)) {
                popup.addMenuItem("item", "m.upgrade", "use");
            }
            if (item.isLocked()) {
                PlayerObject plobj = ctx.getPlayerObject();
                // One extend entry is offered per distinct day count, so identical upgrades don't
                // list the same choice twice.
                Set<Integer> daySet = Sets.newHashSet();
                for (Item uitem : plobj.items) {
                    if (!uitem.isLocked() && (uitem instanceof UpgradeItem)) {
                        Upgrade upgrade = (Upgrade) uitem.getOriginal(ctx.getConfigManager());
                        if (canExtend(upgrade) && !daySet.contains(upgrade.days)) {
                            // The shown date is the current expiry plus the other upgrade's days.
                            String extended = SDF.format(Calendars.at(item.getExpire().longValue()).addDays(upgrade.days).toDate());
                            popup.addMenuItem("item", MessageBundle.tcompose("m.extend_upgrade", extended), "extend_" + uitem.getItemId());
                            daySet.add(upgrade.days);
                        }
                    }
                }
            }
            super.addMenuItems(ctx, item, popup);
        }

        @Override // from Original
        public Item createItem (ConfigReference<ItemConfig> config, ConfigManager cfgmgr)
        {
            return new UpgradeItem(config);
        }
    }

    /**
     * Represents a standard energy item.
     */
    public static class Energy extends Original
    {
        /** The amount of mist to add. */
        @Editable(min=0, max=100)
        public int mist = 0;

        @Override // from Original
        public boolean isUsable (PlayerObject plobj, Item item)
        {
            return true;
        }

        @Override // from Original
        public ProjectXPrefs.ConfirmPrompt getPrompt ()
        {
            return ProjectXPrefs.ConfirmPrompt.USE_ENERGY;
        }

        @Override // from Original
        public String usePrompt (ConfigReference<ItemConfig> item)
        {
            return MessageBundle.compose("m.use_energy", getNameKey(item));
        }

        @Override // documentation inherited
        public Group getGroup ()
        {
            // Energy shares the upgrade group.
            return Group.UPGRADE;
        }

        @Override // documentation inherited
        public String getUseLogicClassName ()
        {
            return "com.garrotia.projectx.item.server.logic.UseLogic$Energy";
        }

        @Override // from Original
        protected void addMenuItems (ProjectXContext ctx, Item item, ItemPopupMenu popup)
        {
            if (isUsable(ctx.getPlayerObject(), item)) {
                popup.addMenuItem("item", "m.activate", "use");
            }
            super.addMenuItems(ctx, item, popup);
        }

        @Override // from Original
        public Item createItem (ConfigReference<ItemConfig> config, ConfigManager cfgmgr)
        {
            Item item = new Item(config);
            item.setLocked(true);
            return item;
        }
    }

    /**
     * Represents a town pass.
     */
    public static class TownPass extends Original
    {
        /** The name of the town to travel to. */
        @Editable
        public String town = "";

        /** The number of days before the pass expires. */
        @Editable(min=0)
        public int days = 7;

        /** The cost of activating the pass. */
        @Editable(min=0)
        public int cost = 0;

        @Override // from Original
        public ProjectXPrefs.ConfirmPrompt getPrompt ()
        {
            return ProjectXPrefs.ConfirmPrompt.USE_TOWN_PASS;
        }

        @Override // from Original
        public String usePrompt (ConfigReference<ItemConfig> item)
        {
            return MessageBundle.compose("m.use_town_pass", MessageBundle.taint(cost), getNameKey(item));
        }

        @Override // documentation inherited
        public Group getGroup ()
        {
            return Group.TOWN_PASS;
        }

        @Override // documentation inherited
        public Component createTooltipComponent (ProjectXContext ctx, ConfigReference<ItemConfig> ref, Item item)
        {
            MessageBundle msgs = ctx.getMessageManager().getBundle("item");
            String description = msgs.get("m.travel_cost", cost);
            if (item.getExpire() != null) {
                description = compound(msgs, description, msgs.get("m.expires", SDF.format(item.getExpire())));
            }
            return new UserInterface(ctx, "ui/window/tooltip.dat",
                    "Type", msgs.get(getType()).toUpperCase(),
                    "Name", getName(ctx, ref).toUpperCase(),
                    "Body", description,
                    "Flavor", getFlavor(ctx, msgs, item),
                    "Rarity", Integer.toString(rarity));
        }

        @Override // documentation inherited
        public String getUseLogicClassName ()
        {
            return "com.garrotia.projectx.item.server.logic.UseLogic$TownPass";
        }

        @Override // from Original
        public boolean isUsable (PlayerObject plobj, Item item)
        {
            // The pass needs enough crowns to cover the cost and must not have expired.
            return plobj.crowns >= cost && !item.hasExpired();
        }

        @Override // from Original
        protected void addMenuItems (ProjectXContext ctx, Item item, ItemPopupMenu popup)
        {
            PlayerObject plobj = ctx.getPlayerObject();
            if (plobj.tokens.isSupportPlus() && isUsable(plobj, item)) {
                popup.addMenuItem("item", "m.travel", "use");
            }
            super.addMenuItems(ctx, item, popup);
        }

        @Override // from Original
        public Item createItem (ConfigReference<ItemConfig> config, ConfigManager cfgmgr)
        {
            TimeItem item = new TimeItem(config);
            // The pass expires a set number of days after it is created and starts locked.
            item.setExpire(Calendars.now().addDays(days).toTime());
            item.setLocked(true);
            return item;
        }
    }

    /**
     * Represents a token implementation.
     */
    public static class Token extends Original
    {
        @Override // documentation inherited
        public Group getGroup ()
        {
            return Group.TOKEN;
        }

        @Override // from Original
        public Item createItem (ConfigReference<ItemConfig> config, ConfigManager cfgmgr)
        {
            Item item = super.createItem(config, cfgmgr);
            item.setLocked(true);
            return item;
        }

        @Override // from Original
        public ConfigReference<ActorConfig> getDropConfig (Item item, boolean loot, boolean dropped)
        {
            return new ConfigReference<ActorConfig>("Item/Token",
                "Variant", getDropVariant(), "Texture", getIconTexture(), "Item", item.getConfig());
        }
    }

    /**
     * A ticket, used up by the crafting and placing dialogs.
     */
    public static class Ticket extends Original
    {
        /** The kind of ticket. */
        @Editable
        public ItemCodes.TicketType type = ItemCodes.TicketType.ACCESSORY;

        /** The upkeep that a guild hall expansion ticket adds to the hall's upkeep. */
        @Editable(min=0)
        public int upkeep;

        @Override // documentation inherited
        public Group getGroup ()
        {
            return type.group();
        }

        /**
         * Returns the ticket's name as the dialogs show it.
         */
        public String getDisplayName (ProjectXContext ctx, Item item)
        {
            return getName(ctx, item);
        }

        /**
         * Returns the number of variants that the ticket makes: n for a VARIANTS_n ticket, one for
         * a custom variant ticket, none for the others.
         */
        public int getVariantCount ()
        {
            switch (type) {
                case VARIANTS_1: case VARIANT_CUSTOM: return 1;
                case VARIANTS_2: return 2;
                case VARIANTS_3: return 3;
                default: return 0;
            }
        }
    }

    /**
     * A ticket that adds one chosen variant to an item of the groups that it names.
     */
    public static class VariantTicket extends Ticket
    {
        /** The variant that the ticket adds. */
        @Editable
        public ConfigReference<VariantConfig> variant;

        /** The item groups that the variant may be added to. */
        @Editable
        public Group[] groups = new Group[0];

        /**
         * Returns whether the ticket's variant may be added to an item of the given group.
         */
        public boolean acceptsGroup (Group group)
        {
            return Arrays.asList(groups).contains(group);
        }
    }

    /**
     * A ticket that puts an accessory on an item.
     */
    public static class AccessoryTicket extends Ticket
    {
        /** The accessory that the ticket applies. */
        @Editable
        public ConfigReference<AccessoryConfig> accessory;

        /**
         * Returns the location of the ticket's accessory, or null if it cannot be found.
         */
        public ItemCodes.AccessoryLocation getAccessoryLocation (ConfigManager cfgmgr)
        {
            AccessoryConfig.Original original = AccessoryConfig.resolveOriginal(cfgmgr, accessory);
            return (original == null) ? null : original.location;
        }
    }

    /**
     * A box that is opened for its contents in the lockbox view.
     */
    public static class Lockbox extends Original
    {
        /** The model that shows the box opening. */
        @Editable
        public String model = "";

        /** The variant of the opening model. */
        @Editable
        public String modelVariant = "";

        /** The key (in the item bundle) of the opening dialog's title. */
        @Editable
        public String dialogTitle = "";

        /** Returns the key of the opening dialog's title. */
        public String getDialogTitle ()
        {
            return dialogTitle;
        }

        /** Returns the path of the model that shows the box opening. */
        public String getModelPath ()
        {
            return model;
        }
    }

    /**
     * An item that holds the items of a spawn table; its info window lists them.
     */
    public static class Pack extends Original
    {
        /** The table of the items in the pack. */
        @Editable(nullable=true)
        public ConfigReference<com.garrotia.projectx.dungeon.config.SpawnTableConfig> packTable;
    }

    /**
     * A lockbox that is hatched for a battle sprite.
     */
    public static class SpriteEgg extends Lockbox
    {
        /** The battle sprite that hatches from the egg. */
        @Editable(nullable=true)
        public ConfigReference<com.garrotia.projectx.sprites.config.BattleSpriteConfig> sprite;
    }

    /**
     * A lockbox that holds a gift wrapped by another player.
     */
    public static class GiftBox extends Lockbox
    {
    }

    /**
     * The artifact implementation.
     */
    public static class Artifact extends Original
    {
        /** The random seed used to encode/decode the artifact's name & flavor. */
        @Strippable
        public long seed = RandomUtil.rand.nextLong();

        @Override // documentation inherited
        public boolean isUnique ()
        {
            return true;
        }

        @Override // documentation inherited
        public Group getGroup ()
        {
            return Group.ARTIFACT;
        }

        @Override // from Original
        public String getName (ProjectXContext ctx, Item item)
        {
            // Without a seed item, the fallback "m.core_relic" story text is used.
            return decode(ctx, (SeedItem)item, "m.core_relic", getNameKey((item == null) ?
                    null : item.getConfig()));
        }

        @Override // from Original
        public String getName (ProjectXContext ctx, ConfigReference<ItemConfig> ref)
        {
            // A bare reference has no seed, so it always shows the fallback name.
            return ctx.xlate("story", "m.core_relic");
        }

        @Override // from Original
        public Component createTooltipComponent (
                ProjectXContext ctx, ConfigReference<ItemConfig> ref, Item item)
        {
            SeedItem sitem = (SeedItem)item;
            MessageBundle msgs = ctx.getMessageManager().getBundle("item");
            String desc = decode(ctx, sitem, "", description);

            return new UserInterface(ctx, "ui/window/tooltip.dat",
                "Type", msgs.get(getType()).toUpperCase(),
                "Name", getName(ctx, sitem).toUpperCase(),
                "Body", desc,
                "Flavor", decode(ctx, sitem, "", flavor),
                "Rarity", Integer.toString(rarity));
        }

        @Override // from Original
        public Item createItem (ConfigReference<ItemConfig> config, ConfigManager cfgmgr)
        {
            SeedItem item = new SeedItem(config);
            item.setLocked(true);
            item.setPermanent(true);
            // The config's seed is copied onto the item so its text can be decoded later.
            item.setSeed(seed);
            return item;
        }

        @Override // from Original
        public ConfigReference<ActorConfig> getDropConfig (Item item, boolean loot, boolean dropped)
        {
            return new ConfigReference<ActorConfig>("Item/Token",
                "Variant", getDropVariant(), "Texture", getIconTexture(), "Item", item.getConfig());
        }

        @Override // documentation inherited
        public long getSeed ()
        {
            return seed;
        }

        /**
         * Decodes the given string if possible, otherwise returns the default.
         */
        protected String decode (ProjectXContext ctx, SeedItem item, String def, String coded)
        {
            // A blank or missing def gives an empty string. Coded text is translated from the
            // "story" bundle, then decoded with the item's seed.
            return (item == null || StringUtil.isBlank(coded)) ?
                    (StringUtil.isBlank(def) ? "" : ctx.xlate("story", def)) :
                        EncoderUtil.decodeString(ctx.xlate("story", coded), item.getSeed(), coded);
        }
    }

    /**
     * An abstract base class for minerals and alloys.
     */
    public static abstract class Muffin extends Original
    {
        /**
         * Returns the muffin-specific share multiplier.
         */
        public abstract float getShareMultiplier ();

        /**
         * Returns the muffin type.
         */
        public abstract com.garrotia.projectx.item.data.Muffin getMuffinType ();

        @Override // documentation inherited
        public Group getGroup ()
        {
            return Group.MINERAL;
        }

        @Override // from Original
        public boolean isCraft ()
        {
            return true;
        }

        @Override // from Original
        public Item createItem (ConfigReference<ItemConfig> config, ConfigManager cfgmgr)
        {
            Item item = super.createItem(config, cfgmgr);
            item.setLocked(true);
            return item;
        }

        @Override // from Original
        protected String getDropVariant ()
        {
            return "item";
        }
    }

    /**
     * Description of a mineral.
     */
    public static class Mineral extends Muffin
    {
        /** The mineral type. */
        @Editable
        public com.garrotia.projectx.item.data.Mineral type;

        @Override // documentation inherited
        public float getShareMultiplier ()
        {
            return 1f;
        }

        @Override // from Muffin
        public com.garrotia.projectx.item.data.Muffin getMuffinType ()
        {
            return type;
        }
    }

    /**
     * Description of an alloy.
     */
    public static class Alloy extends Muffin
    {
        /** The alloy type. */
        @Editable
        public com.garrotia.projectx.item.data.Alloy type;

        /** A scaling factor for the share value of this alloy. */
        @Editable
        public float shareMultiplier = 0f;

        @Override // documentation inherited
        public float getShareMultiplier ()
        {
            return shareMultiplier;
        }

        @Override // from Muffin
        public com.garrotia.projectx.item.data.Muffin getMuffinType ()
        {
            return type;
        }

        @Override // from Original
        public String getType ()
        {
            return "m.alloy";
        }
    }

    /**
     * A dummy implementation that refers to another item.
     */
    public static class Derived extends Implementation
    {
        /** A reference to the item to show. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> item;

        @Override // documentation inherited
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            refs.add(ItemConfig.class, item);
        }

        @Override // documentation inherited
        public Original getOriginal (ConfigManager cfgmgr)
        {
            ItemConfig config = cfgmgr.getConfig(ItemConfig.class, item);
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }
    }

    /**
     * A smart implementation that refers to another recipe.
     */
    public static class RecipeDerived extends Implementation
    {
        /** The icon to use. */
        @Editable
        public IconConfig.ColorizedImage icon = new IconConfig.ColorizedImage();

        /** Indicates what property table to use for this item. */
        @Editable(nullable=true)
        public ConfigReference<ItemPropertyConfig> itemProp;

        /** A reference to the recipe to show. */
        @Editable(nullable=true)
        public ConfigReference<RecipeConfig> recipe;

        @Override // documentation inherited
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            refs.add(RecipeConfig.class, recipe);
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            _original = null;
        }

        @Override // documentation inherited
        public Original getOriginal (ConfigManager cfgmgr)
        {
            // The synthesized Recipe original is kept softly and rebuilt after invalidate or
            // collection.
            Recipe original = (_original == null) ? null : _original.get();
            if (original == null) {
                RecipeConfig rconfig = cfgmgr.getConfig(RecipeConfig.class, recipe);
                RecipeConfig.Original roriginal =
                    (rconfig == null) ? null : rconfig.getOriginal(cfgmgr);
                ItemConfig iconfig = (roriginal == null) ? null :
                        cfgmgr.getConfig(ItemConfig.class, roriginal.item);
                Original ioriginal = (iconfig == null) ? null : iconfig.getOriginal(cfgmgr);
                original = new Recipe();
                // take the name, flavor and rarity from the crafted item
                original.icon = icon;
                original.recipe = recipe;
                original.itemProp = itemProp;
                if (ioriginal != null) {
                    // Name, flavor and rarity come from the crafted item, with "_rec" added to the
                    // name key. If the recipe or item can't be resolved, those fields keep their
                    // defaults.
                    original.name = ioriginal.name + "_rec";
                    original.flavor = ioriginal.flavor;
                    original.rarity = ioriginal.rarity;
                }
                _original = new SoftReference<Recipe>(original);
            }
            return original;
        }

        /** A cache reference to the original. */
        @DeepOmit
        protected transient SoftReference<Recipe> _original;
    }

    /**
     * A guild bond: an item that may always be put in a guild's treasury.
     */
    public static class GuildBond extends Original
    {
    }

    /**
     * An item that references an action.
     */
    public static class ActionItem extends Original
    {
        /** The action to perform. */
        @Editable
        public ActionConfig action = new ActionConfig.FireEffect();

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            super.getPreloads(cfgmgr, preloads);
            action.getPreloads(cfgmgr, preloads);
        }
    };

    /** Whether items of this config may be created (listed for export, search and exchange). */
    @Editable
    public boolean creatable;

    /** The item implementation. */
    @Editable
    public Implementation implementation = new Helm();

    /**
     * Returns a copy of the model reference with the given colorization.
     */
    public static ConfigReference<ModelConfig> withColorization (
        int color, ConfigReference<ModelConfig> model)
    {
        // The model is copied so the colorization argument doesn't change the shared config's
        // reference. The model must not be null.
        ConfigReference<ModelConfig> nref = model.copy();
        nref.getArguments().put("Colorization", color);
        return nref;
    }

    /**
     * Same as {@link #getOriginal}.
     */
    public Original resolveOriginal (ConfigManager cfgmgr)
    {
        return getOriginal(cfgmgr);
    }

    /**
     * Returns a reference to the item original.
     */
    public Original getOriginal (ConfigManager cfgmgr)
    {
        return implementation.getOriginal(cfgmgr);
    }

    @Override // documentation inherited
    protected void fireConfigUpdated ()
    {
        // Caches are cleared before listeners are notified, so they read fresh values.
        implementation.invalidate();
        super.fireConfigUpdated();
    }

    @Override // documentation inherited
    protected void getUpdateReferences (ConfigReferenceSet refs)
    {
        implementation.getUpdateReferences(refs);
    }

    /**
     * SimpleDateFormat isn't thread-safe, and this one instance is shared by every tooltip.
     */
    protected static final SimpleDateFormat SDF = new SimpleDateFormat("MMM d, hh:mm aaa z");
}
