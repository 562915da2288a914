package com.garrotia.projectx.data;

import com.google.common.collect.Maps;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.util.ItemUtil;
import com.garrotia.projectx.sprites.data.BattleSprite;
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
}
