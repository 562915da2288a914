/*
 * Writes a monster.csv table with one row per monster actor config known to the config manager.
 * exportMonsters skips configs whose names mark them as parts or bases, and keeps only those that
 * resolve to a DungeonActorConfig.Monster. Each MonsterRow is an inner instance, so it reads the
 * enclosing exporter's config manager when its values are requested. Rows yield values in the same
 * order as columnHeaders, and they order themselves by config name.
 */
package com.garrotia.projectx.dungeon.tools;

import com.google.common.base.Joiner;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.samskivert.util.Lifecycle$1;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.tools.ConfigSearcher;
import com.garrotia.export.b_2;
import com.garrotia.projectx.dungeon.config.DepthScaleConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.tools.CsvExporter;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.util.O;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MonsterExporter extends CsvExporter
{
    public MonsterExporter (ConfigManager cfgmgr, O msettings)
    {
        _cfgmgr = cfgmgr;
        msettings.dI("dungeon");
    }

    public void exportMonsters (File baseDir)
    {
        List<MonsterRow> rows = Lists.newArrayList();

        // Each config from the actor-config group is cast to ActorConfig, so a non-ActorConfig
        // element would throw ClassCastException here.
        for (Object obj : _cfgmgr.am(ActorConfig.class).gI()) {
            ActorConfig config = (ActorConfig)obj;
            boolean isPart = config.getName().contains("/Parts/");
            isPart = isPart || config.getName().contains("/Part/");
            // Only the last path segment is tested for "base", case-insensitively; for example
            // "Foo/Slime Base" gives "slime base" and is skipped, and so is "Foo/Basement Guard".
            isPart = isPart || config.getName().substring(config.getName().lastIndexOf('/') + 1).toLowerCase().contains("base");
            if (!isPart) {
                DungeonActorConfig.Monster m = Lifecycle$1.a(config.getOriginal(_cfgmgr), DungeonActorConfig.Monster.class);
                // Configs for which this lookup yields null get no row.
                if (m != null) {
                    rows.add(new MonsterRow(config, m));
                }
            }
        }

        writeCsv(new File(baseDir, "monster.csv"), columnHeaders, rows);
    }

    /**
     * The class is not static, so every row keeps a link to its exporter and shares that
     * exporter's _cfgmgr.
     */
    public final class MonsterRow implements CsvExporter.Row
    {
        public MonsterRow (ActorConfig config, DungeonActorConfig.Monster monster) {
            this.config = config;
            this.monster = monster;
        }

        @Override
        public List<Object> getValues () {
            // A null scale makes every health column repeat the flat monster.health value.
            DepthScaleConfig scale = _cfgmgr.a(
                    DepthScaleConfig.class, monster.healthScale);

            // The order here must match columnHeaders, 13 values in all; tags are sorted naturally
            // so the Tags cell is stable across runs.
            return Arrays.<Object>asList(
                    config.getName(),
                    Joiner.on(' ').join(Ordering.natural().immutableSortedCopy(Arrays.asList(monster.tags.getTags()))),
                    monster.size,
                    Joiner.on(' ').join(ConfigSearcher.a(monster, sizeSearcher)),
                    Joiner.on(' ').join(ConfigSearcher.a(monster, lootSearcher)),
                    scale == null ? monster.health : b_2.g.k(scale.evaluateAtDepth(_cfgmgr, 1)),
                    scale == null ? monster.health : b_2.g.k(scale.evaluateAtDepth(_cfgmgr, 7)),
                    scale == null ? monster.health : b_2.g.k(scale.evaluateAtDepth(_cfgmgr, 9)),
                    scale == null ? monster.health : b_2.g.k(scale.evaluateAtDepth(_cfgmgr, 17)),
                    scale == null ? monster.health : b_2.g.k(scale.evaluateAtDepth(_cfgmgr, 19)),
                    scale == null ? monster.health : b_2.g.k(scale.evaluateAtDepth(_cfgmgr, 23)),
                    scale == null ? monster.health : b_2.g.k(scale.evaluateAtDepth(_cfgmgr, 30)),
                    config.getComment()
            );
        }

        @Override
        public int compareTo (Object o) {
            // Rows with equal config names compare as equal.
            MonsterRow b = (MonsterRow)o;

            return ComparisonChain.start()
                    .compare(config.getName(), b.config.getName())
                    .result();
        }

        /**
         * The loot and size searchers are created again for each row.
         */
        private ConfigSearcher.a_2<String> lootSearcher = new ConfigSearcher.a_2<String>() {
            @Override
            public Multiset<String> a(ConfigReference<?> ref, Class<?> clazz) {
                // Only references whose name ends in "Loot Drop" contribute; a missing "Loot"
                // parameter yields an empty multiset.
                if (ref.getName().endsWith("Loot Drop")) {
                    String loot = (String)ref.gU().get("Loot");
                    if (loot != null) {
                        return ImmutableMultiset.of(loot);
                    }
                }

                return ImmutableMultiset.of();
            }
        };

        private ConfigSearcher.a_2<String> sizeSearcher = new ConfigSearcher.a_2<String>() {
            @Override
            public Multiset<String> a(ConfigReference<?> ref, Class<?> clazz) {
                // Reads "Size" from the same "Loot Drop" references that lootSearcher uses, so the
                // Loot Size column describes drops, not the monster.
                if (ref.getName().endsWith("Loot Drop")) {
                    String size = (String)ref.gU().get("Size");
                    if (size != null) {
                        return ImmutableMultiset.of(size);
                    }
                }

                return ImmutableMultiset.of();
            }
        };

        private ActorConfig config;
        private DungeonActorConfig.Monster monster;
    }

    /**
     * Each health header names the depth passed to evaluateAtDepth in getValues: 1, 7, 9, 17, 19,
     * 23 and 30.
     */
    private List<String> columnHeaders = ImmutableList.of(
            "Config",
            "Tags",
            "Monster Size",
            "Loot Size",
            "Loot",

            "Health (T1 start - depth 1)",
            "Health (T1 end - depth 7)",
            "Health (T2 start - depth 9)",
            "Health (T2 end - depth 17)",
            "Health (T3 start - depth 19)",
            "Health (T3 mid - depth 23)",
            "Health (T3 end - depth 30)",

            "Notes"
    );

    /**
     * Set once in the constructor and read by both exportMonsters and MonsterRow.getValues.
     */
    protected ConfigManager _cfgmgr;

}
