/*
 * Builds one player's card for the level report from a UI config: the player's name, a portrait
 * posed with the player's own actor model, and a sorted list of loot pills. The constructor reads
 * the occupant info from the current place object for the colour and pawn, and reads the member's
 * loot from the level party object. Stackable items are merged into one entry with a count, then
 * entries are sorted by rarity, kind and name before the pills are built. Finally the scroll area
 * is hidden when there is no loot, or capped relative to the display height.
 */
package com.garrotia.projectx.dungeon.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.samskivert.util.QuickSort;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.math.FloatMath;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.RenderableView;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.Loot;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.item.client.BaseItemListPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;

import java.util.List;
import java.util.Map;

/**
 * Presents an individual player card in the character report stage of the level
 * completion panel.
 */
public class CharacterReportCard extends UserInterface
{
    public CharacterReportCard (ProjectXContext ctx, ProjectXSceneView view, PartyMember member)
    {
        super(ctx);
        _ctx = ctx;

        PlaceObject placeObj = _ctx.getLocationDirector().getPlaceObject();
        // The occupant info is looked up by the member's player oid and used without a null check,
        // so the member must be an occupant of the current place.
        ProjectXOccupantInfo info = (ProjectXOccupantInfo)placeObj.occupantInfo.get(member.playerOid);
        setConfig("ui/report/parts/playercard.dat", "Color", new Color4f(
            ctx.getColorPository().getColorization(info.color).getColorizedRoot()));
        LevelPartyObject partyObj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);

        // set the player's name on the card
        ((Label)getComponent("name")).setText(member.name.toString());

        // set the portrait model pose to the one being used in the world
        RenderableView pose = (RenderableView)getComponent("portrait");
        ActorSprite sprite = view.getActorSprite(info.pawnId);
        if (sprite != null) {
            // Only the first config model of the portrait is given the sprite's config, and
            // ticking it by a random 0.5 to 1 second starts each portrait's animation at a
            // different point.
            Model model = pose.getConfigModels()[0];
            model.setConfig(sprite.getModel().getConfig());
            model.tick(FloatMath.random(0.5f, 1f));
        } else {
            pose.setVisible(false); // hide the pose if no sprite
        }

        // the rank isn't shown on the card
        getComponent("rating").setVisible(false);

        // the achievements aren't shown either
        getComponent("marks").setVisible(false);

        _loot = (Container)getComponent("loots");
        // Loot is keyed by the member's key; a missing entry or an empty array hides the loot
        // container, which later hides the scroll area as well.
        Loot loot = partyObj.loot.get(member.getKey());
        if (loot == null || loot.loot.length == 0) {
            _loot.setVisible(false);
        } else {
            _loot.remove(1); // remove the default placeholder
            // Only stackable items (maxStack above 1) are tracked here, so repeats of one
            // reference fold into one entry; for loot of potion, potion, sword with only potion
            // stackable, there are two entries: potion with count 2 and sword with count 1.
            Map<ConfigReference<ItemConfig>, ItemEntry> countMap = Maps.newHashMap();
            List<ItemEntry> entries = Lists.newArrayList();
            ConfigManager cfgmgr = _ctx.getConfigManager();

            for (int ii = 0; ii < loot.loot.length; ii++) {
                ItemConfig config = cfgmgr.getConfig(ItemConfig.class, loot.loot[ii]);
                ItemConfig.Original original = config == null ? null : config.getOriginal(cfgmgr);
                // References whose config or original can't be resolved are skipped, so the card
                // may show fewer items than the loot array holds.
                if (original == null) {
                    continue;
                }
                ItemEntry entry = null;
                if (original.maxStack > 1) {
                    entry = countMap.get(loot.loot[ii]);
                    if (entry != null) {
                        entry.count++;
                        continue;
                    }
                }
                entry = new ItemEntry();
                entry.ref = loot.loot[ii];
                entry.original = original;
                entry.name = original.getName(_ctx, entry.ref);
                entries.add(entry);
                if (original.maxStack > 1) {
                    countMap.put(entry.ref, entry);
                }
            }
            // The sort order comes from ItemEntry.compareTo.
            QuickSort.sort(entries);

            for (ItemEntry entry : entries) {
                Item item = entry.original.createItem(entry.ref, cfgmgr);
                // The entry count starts at 1, so a single item adds nothing here and a stack of
                // three adds two.
                item.incCount(entry.count - 1);
                _loot.add(BaseItemListPanel.createItemPill(_ctx, entry.name, entry.original,
                    entry.ref, item, false, false));
            }
        }

        // if the loot list won't fit, constrain the height of the list
        Component scroll = getComponent("scroll");
        if (!_loot.isVisible()) {
            scroll.setVisible(false);

        } else {
            Dimension dim = scroll.getPreferredSize(-1, -1);
            // The list height is capped at the display height minus 530 pixels; on a 1080-pixel
            // display the cap is 550. The preferred size is only ever shrunk, never grown.
            int maxScrollHeight = _ctx.getRoot().getDisplayHeight() - 530;
            if (dim.height > maxScrollHeight) {
                dim.height = maxScrollHeight;
                scroll.setPreferredSize(dim);
            }
        }
    }

    /** A class that tracks counts of items. */
    protected static class ItemEntry
        implements Comparable<ItemEntry>
    {
        /**
         * This reference is also the key that merges stackable entries in the count map.
         */
        public ConfigReference<ItemConfig> ref;
        public ItemConfig.Original original;
        public String name;
        /**
         * Starts at 1 for the first occurrence and is incremented for each repeat of a stackable
         * item.
         */
        public int count = 1;

        // documentation inherited from interface Comparable
        public int compareTo (ItemEntry other)
        {
            // Higher rarity sorts first. With equal rarity, Level originals come before the
            // others, and only then are entries ordered by name. For example, two items of equal
            // rarity where only one is a Level always put the Level one first, whatever their
            // names.
            if (original.rarity > other.original.rarity) {
                return -1;
            } else if (other.original.rarity > original.rarity) {
                return 1;
            }
            boolean level = original instanceof ItemConfig.Level,
                olevel = other.original instanceof ItemConfig.Level;
            if (level != olevel) {
                return level ? -1 : 1;
            }
            return name.compareTo(other.name);
        }
    }

    /** The active client context. */
    protected ProjectXContext _ctx;

    /** The container holding the loot. */
    protected Container _loot;
}
