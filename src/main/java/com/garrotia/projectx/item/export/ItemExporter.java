/*
 * Writes three CSV files into a directory, basic_items.csv, forging_items.csv and depot_items.csv,
 * each describing item configs. exportCsv goes through the item configs and skips those that are
 * not creatable. For each remaining config it builds one ItemRow and one DepotItemRow, and for
 * forgeable items one LevelItemRow per level index. Each row resolves its config's original and
 * item properties when it is built. Its toFields returns values in the same order as the matching
 * header list, and all three row types inherit ItemRow's ordering by group, rarity and name.
 */
package com.garrotia.projectx.item.export;

import com.google.common.base.Joiner;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.samskivert.util.Lifecycle$1;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.dungeon.util.ItemDefenseCalculator;
import com.garrotia.projectx.item.config.ForgePropertyConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.ItemPropertyConfig;
import com.garrotia.projectx.item.config.LevelConfig;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.equip.ConfigManagerSource;
import com.garrotia.projectx.tools.CsvWriterBase;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.MessageManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Writes a bunch of CSVs describing the current state of all the items in a readable way.
 */
public final class ItemExporter extends CsvWriterBase
{
    /**
     * Creates an instance.
     */
    public ItemExporter (ConfigManager cfgmgr, MessageManager msgs)
    {
        _cfgmgr = cfgmgr;
        // All three row types look up group names, localized item names and flavor text through
        // this bundle.
        _msgs = msgs.dI("item");
    }

    /**
     * Writes the basic, forging and depot item CSVs into the given directory.
     */
    public final void exportCsv (File dir)
    {
        List<ItemRow> basicRows = Lists.newArrayList();
        List<LevelItemRow> forgingRows = Lists.newArrayList();
        List<DepotItemRow> depotRows = Lists.newArrayList();

        for (ItemConfig config : _cfgmgr.am(ItemConfig.class).gI()) {
            // Configs that are not creatable get no row in any of the three files.
            if (config.creatable) {
                ItemRow baseRow = new ItemRow(config);
                basicRows.add(baseRow);

                DepotItemRow depotRow = new DepotItemRow(config);
                depotRows.add(depotRow);

                // The index 0 row is built first. It tests forgeability and, if that passes, also
                // serves as the level 1 row.
                LevelItemRow levelRow = new LevelItemRow(config, 0);
                if (levelRow.isForgeable()) {
                    forgingRows.add(levelRow);
                    // Starts at 1 because index 0 is already added, giving getMaxLevel rows in
                    // total. For example, a max level of 5 adds indexes 1 to 4 after 0, shown as
                    // Levels 1 to 5. A max level of 1 or less leaves only index 0.
                    for (int i = 1; i < levelRow.level.getMaxLevel(_cfgmgr); i++) {
                        forgingRows.add(new LevelItemRow(config, i));
                    }
                }
            }
        }

        // Each header list must stay in the same order and length as the toFields of its row type.
        writeCsv(new File(dir, "basic_items.csv"), basicHeaders, basicRows);
        writeCsv(new File(dir, "forging_items.csv"), forgingHeaders, forgingRows);
        writeCsv(new File(dir, "depot_items.csv"), depotHeaders, depotRows);
    }

    /**
     * A row describing the basic properties of an item.
     */
    public class ItemRow implements CsvRow
    {
        public ItemRow (ItemConfig config)
        {
            this.config = config;
            // Fields read later by toFields, compareTo and the subclasses come from the resolved
            // original, not from config itself.
            this.original = config.resolveOriginal(_cfgmgr);
            this.props = original.getItemProps(_cfgmgr);
        }

        // from CsvRow
        public List<Object> toFields ()
        {
            // craft may be null, and its column then shows "--".
            ItemConfig.Craft craft = Lifecycle$1.a(original, ItemConfig.Craft.class);

            // Eleven values in basicHeaders order. Tags are sorted before joining, so the output
            // is stable: tags b and a give "a b".
            return Arrays.asList(
                config.getName(),
                _msgs.get(original.getGroup().toString()),
                _msgs.xlate(original.localizeKey(_cfgmgr, config.getName())),
                Joiner.on(' ').join(Ordering.natural().immutableSortedCopy(original.tags)),
                original.rarity,
                original.stackable,
                _msgs.get(original.flavor),
                original.autoSpawnType == null ? "--" : original.autoSpawnType,
                craft == null ? "--" : craft.spriteFoodRole,
                original.icon.file == null ? "--" :  original.icon.file,
                config.getComment());
        }

        // from Comparable
        public int compareTo (Object other)
        {
            ItemRow casted = (ItemRow)other;

            // Sorts by group first, then by rarity within a group, then by config name.
            return ComparisonChain.start()
                .compare(this.original.getGroup(), casted.original.getGroup())
                .compare(this.original.rarity, casted.original.rarity)
                .compare(this.config.getName(), casted.config.getName())
                .result();
        }

        public ItemConfig config;
        public ItemPropertyConfig.ItemProps props;
        public ItemConfig.Original original;
    }

    /**
     * An Item at a level.
     */
    public final class LevelItemRow extends ItemRow
    {
        /**
         * Constructor.
         */
        public LevelItemRow (ItemConfig config, int index)
        {
            super(config);
            // exportCsv only calls toFields on rows that passed isForgeable, which checks that
            // props and original are level types before levelProps and level are used.
            this.levelProps = Lifecycle$1.a(props, ItemPropertyConfig.LevelItemProps.class);
            this.level = Lifecycle$1.a(original, ItemConfig.Level.class);
            this._index = index;

        }

        /**
         * Returns whether the item is forgeable.
         */
        public final boolean isForgeable ()
        {
            // Trinkets and costumes are excluded even when both their props and their original are
            // level types.
            if (!(this.props instanceof ItemPropertyConfig.LevelItemProps)
                || !(this.original instanceof ItemConfig.Level)
                || this.original.getGroup().isTrinketOrCostume()) {
                return false;
            }
            return true;
        }

        // from CsvRow
        @Override
        public final List<Object> toFields ()
        {
            // "--" fills any column that does not apply to this item or level.
            String levels = "--";
            String attack = "--";
            String heat = "--";
            String crystal1 = "--";
            String crystal2 = "--";
            String crystal3 = "--";
            String successRate1 = "--";
            String successRate2 = "--";
            String successRate3 = "--";
            String defense = "--";
            String bonus1 = "--";
            String bonus2 = "--";
            String bonus3 = "--";

            if (!getHeats().isEmpty()) {
                heat = String.valueOf(getHeats().get(_index));
            }

            // No forge costs appear at index 0. Index i reads forge step props[i - 1], so Level 2
            // (index 1) shows props[0]. The 1x, 2x and 3x columns come from positions 0, 1 and 2
            // of the success array and of describeBonuses.
            if (levelProps.forgeProperty != null && _index > 0) {
                ForgePropertyConfig.Original forgeProp = levelProps.forgeProperty.a(
                        _cfgmgr, ForgePropertyConfig.class).resolve(_cfgmgr);
                ForgePropertyConfig.ForgeProps forge = forgeProp.props[_index - 1];
                crystal1 = String.valueOf(forge.getFirstCrystalCost());
                crystal2 = String.valueOf(forge.getSecondCrystalCost());
                crystal3 = String.valueOf(forge.getThirdCrystalCost());
                successRate1 = String.valueOf(forge.success[0]);
                successRate2 = String.valueOf(forge.success[1]);
                successRate3 = String.valueOf(forge.success[2]);
                bonus1 = Joiner.on(", ").join(forge.describeBonuses(0));
                bonus2 = Joiner.on(", ").join(forge.describeBonuses(1));
                bonus3 = Joiner.on(", ").join(forge.describeBonuses(2));
            }

            // Gives createItem access to this exporter's config manager.
            ConfigManagerSource source = new ConfigManagerSource() {
                public ConfigManager getConfigManager () {
                    return _cfgmgr;
                }
            };
            LevelItem item = (LevelItem) original.createItem(source, (ConfigReference)config.getReference());
            LevelConfig levelConfig = item.resolveLevelConfig(_cfgmgr, _index);
            // The level bonus column is filled only when a level table exists and the resolved
            // level config is neither null nor Empty.
            if (levelProps.levelTable != null && levelConfig != null
                && !(levelConfig instanceof LevelConfig.Empty)) {
                levels = levelConfig.toString();
            }

            // For weapons, the base damage goes into the summary first, then any level config adds
            // its part, and the result is combined into one string.
            if (original instanceof ItemConfig.Weapon) {
                DamageSummary summary = new DamageSummary();
                ((ItemConfig.Weapon)original).applyDamage(_cfgmgr, summary);

                if (levelConfig != null) {
                    levelConfig.apply(summary, 30, (LevelConfig.Weapons)null, false);
                }
                attack = summary.combine().toString();
            } else if (original instanceof ItemConfig.Gear) {
                List<String> defenses = Lists.newArrayList();
                for (DamageSummary.DamageType dType : DamageSummary.DamageType.VALUES) {
                    float value = ItemDefenseCalculator.itemDamage(item, dType, _cfgmgr, _index);
                    if (value > 0) {
                        defenses.add("[defenseType="+dType+" , value="+value+"]");
                    }
                }
                defense = Joiner.on(", ").join(defenses);
            }

            // Seventeen values in forgingHeaders order. The Level column is one-based, so index 0
            // shows as 1.
            return Arrays.asList(
                    config.getName(),
                    _msgs.get(original.getGroup().toString()),
                    _msgs.xlate(original.localizeKey(_cfgmgr, config.getName())),
                    _index + 1,
                    attack,
                    defense,
                    heat,
                    crystal1,
                    crystal2,
                    crystal3,
                    successRate1,
                    successRate2,
                    successRate3,
                    bonus1,
                    bonus2,
                    bonus3,
                    levels);
        }

        /**
         * Retrieves and calculates the list of heat depending on the level of this item.
         */
        private List<Integer> getHeats ()
        {
            // Computed once and cached, because toFields calls getHeats twice.
            if (heats == null) {
                heats = LevelItem.heatSequence(levelProps.baseHeat, levelProps.maxHeat,
                    level.getMaxLevel(_cfgmgr));
            }

            return heats;
        }

        private ItemPropertyConfig.LevelItemProps levelProps;
        /**
         * Public so exportCsv can read the max level when deciding how many level rows to add.
         */
        public ItemConfig.Level level;

        /** Heat values for each level. */
        private List<Integer> heats;

        /** The level index of the item. */
        private int _index = 0;
    }

    /**
     * An item that you can see in the depot.
     */
    public final class DepotItemRow extends ItemRow
    {
        /**
         * Constructor.
         */
        public DepotItemRow (ItemConfig config)
        {
            // Reuses ItemRow's construction, so price fields come from the resolved item props.
            super(config);
        }

        // from CsvRow
        @Override
        public final List<Object> toFields ()
        {
            // Six values in depotHeaders order. The three price columns come straight from props.
            return Arrays.asList(
                config.getName(),
                _msgs.get(original.getGroup().toString()),
                _msgs.xlate(original.localizeKey(_cfgmgr, config.getName())),
                props.buyPrice,
                props.sellPrice,
                props.depotCost);
        }
    }

    /** The headers we put on the csv for the basic items. */
    private List<String> basicHeaders = ImmutableList.of("Config", "Group", "Name", "Tags", "Stars",
        "Stackable", "Description", "Autospawn Type", "Sprite Food Role", "Icon", "Notes");

    /** The headers of the forging CSV. */
    private List<String> forgingHeaders = ImmutableList.of("Config", "Group", "Name", "Level",
            "Attack", "Defense", "Heat Needed", "Crystals (1x)", "Crystals (2x)", "Crystals (3x)",
            "Success Rate (1x)", "Success Rate (2x)", "Success Rate (3x)", "Bonus (1x)",
            "Bonus (2x)", "Bonus (3x)", "Level Bonus");

    /**
     * The column order must match DepotItemRow.toFields.
     */
    private List<String> depotHeaders = ImmutableList.of("Config", "Group", "Name", "Buy Price",
        "Sell Price", "Depot Price");

    /** Config manager. */
    protected ConfigManager _cfgmgr;

    /** The message bundle for items. */
    protected MessageBundle _msgs;
}
