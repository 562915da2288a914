package com.garrotia.projectx.data;

import com.google.common.collect.Maps;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.item.config.AccessoryConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.util.ItemUtil;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

import java.util.Map;

/**
 * Contains data about a player's visible equipment.
 */
public class PlayerEquipment extends SimpleStreamableObject
    implements ItemCodes
{
    /** The player's name. */
    public Name name;

    /** The color/face of the player. */
    public int color;

    /** The player's equipment, indexed by slot. */
    public Map<Integer, ConfigReference<ItemConfig>> visibleEquipment;

    /** The player's equipment items, indexed by slot. */
    public Map<Integer, LevelItem> items;

    /** The player's equipped battle sprite, or null. */
    public BattleSprite sprite;

    /** The player's achievements, or null when not shown. */
    public DSet<Achievement> achievements;

    /** The slot to focus when inspected, or -1 for none. */
    public int focusSlot = -1;

    /** The player's mission rank. */
    public int rank;

    /** The player's prestige. */
    public int prestige;

    /** Whether the items put on by {@link #equip} are only tried on, not the player's own. */
    public boolean forTest;

    /**
     * Creates the player's model config from the equipped items, creating the items first if
     * needed.
     */
    public ConfigReference<ModelConfig> createPlayerModel (ConfigManager cfgmgr, int widx)
    {
        // Builds the items on the first call only.
        init(cfgmgr);

        // Slot 3 wins over slot 0 for the head, and slot 4 wins over slot 1 for the body. A slot
        // with no resolvable item yields null.
        LevelItem head = items.get(items.containsKey(3) ? 3 : 0);
        LevelItem body = items.get(items.containsKey(4) ? 4 : 1);
        LevelItem shield = items.get(2);
        // widx must be a valid index into WEAPON_SLOTS.
        LevelItem weapon = items.get(WEAPON_SLOTS[widx]);
        LevelItem special = null;
        return ItemUtil.createPlayerModel(cfgmgr, color, false, true,
            head, body, shield, weapon, special);
    }

    /**
     * Converts references to actual items.
     */
    public void init (ConfigManager cfgmgr)
    {
        // Runs only once. Later changes to visibleEquipment are not reflected unless items is
        // reset to null.
        if (items == null) {
            items = Maps.newHashMap();
            for (Map.Entry<Integer, ConfigReference<ItemConfig>> entry : visibleEquipment.entrySet()) {
                ItemConfig config = cfgmgr.getConfig(ItemConfig.class, entry.getValue());
                ItemConfig.Original original = (config == null) ?
                    null : config.getOriginal(cfgmgr);
                // References that fail to resolve are skipped, so a slot present in
                // visibleEquipment may be absent from items.
                if (original != null) {
                    // Assumes every resolved equipment config creates a LevelItem; any other item
                    // type fails this cast.
                    items.put(entry.getKey(),
                        (LevelItem)original.createItem(entry.getValue(), cfgmgr));
                }
            }
        }
    }

    /**
     * Readies the local player's equipment for the preview: puts on the player's battle sprite.
     */
    public void prepare (ProjectXContext ctx)
    {
        sprite = ctx.getPlayerObject().getActiveSprite();
    }

    /**
     * Returns a copy whose items may be changed without changing this equipment's.
     */
    public PlayerEquipment copy ()
    {
        PlayerEquipment copy = new PlayerEquipment();
        copy.name = name;
        copy.color = color;
        copy.visibleEquipment = visibleEquipment;
        copy.items = (items == null) ? null : Maps.newHashMap(items);
        copy.sprite = sprite;
        copy.achievements = achievements;
        copy.focusSlot = focusSlot;
        copy.rank = rank;
        copy.prestige = prestige;
        copy.forTest = forTest;
        return copy;
    }

    /**
     * Puts on the item of the referenced config (see {@link #equip(ProjectXContext, Item)}).
     */
    public boolean equip (ProjectXContext ctx, ConfigReference<ItemConfig> ref)
    {
        ConfigManager cfgmgr = ctx.getConfigManager();
        return equip(ctx, Item.getOriginal(cfgmgr, ref).createItem(ref, cfgmgr));
    }

    /**
     * Puts the item on as the inventory's auto-equip does (ItemRules): in the first empty slot
     * that it and the player may fill, else in the first such slot. An accessory ticket puts its
     * accessory on instead (see {@link #equip(ProjectXContext, ItemConfig.Original)}).
     *
     * @return false if the item cannot be put on.
     */
    public boolean equip (ProjectXContext ctx, Item item)
    {
        ItemConfig.Original original = item.getOriginal(ctx.getConfigManager());
        if (!(item instanceof LevelItem) || items == null) {
            return equip(ctx, original);
        }
        int slot = -1;
        for (int ii = 0; ii < 16; ii++) {
            if (ctx.getPlayerObject().isEquippable(ii) && original.isEquippable(ii, true)) {
                if (items.get(ii) == null) {
                    slot = ii;
                    break;
                } else if (slot == -1) {
                    slot = ii;
                }
            }
        }
        if (slot == -1) {
            return false;
        }
        items.put(slot, (LevelItem)item);
        return true;
    }

    /**
     * Puts on what the original gives without an item: an accessory ticket puts its accessory on
     * a copy of the helm or armor shown (the costume before the plain piece, as
     * {@link #createPlayerModel} picks them).
     *
     * @return false if nothing could be put on.
     */
    public boolean equip (ProjectXContext ctx, ItemConfig.Original original)
    {
        if (!(original instanceof ItemConfig.AccessoryTicket) || items == null) {
            return false;
        }
        ConfigManager cfgmgr = ctx.getConfigManager();
        ConfigReference<AccessoryConfig> ref = ((ItemConfig.AccessoryTicket)original).accessory;
        AccessoryConfig.Original accessory = AccessoryConfig.resolveOriginal(cfgmgr, ref);
        if (accessory == null) {
            return false;
        }
        int slot = helmLocations.contains(accessory.location) ? (items.containsKey(3) ? 3 : 0) :
            armorLocations.contains(accessory.location) ? (items.containsKey(4) ? 4 : 1) : -1;
        LevelItem worn = items.get(slot);
        if (worn == null) {
            return false;
        }
        LevelItem tried = worn.copyLevelItem();
        if (!tried.addAccessory(cfgmgr, ref)) {
            return false;
        }
        items.put(slot, tried);
        return true;
    }
}
