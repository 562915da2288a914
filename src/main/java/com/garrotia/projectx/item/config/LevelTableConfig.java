/*
 * Maps level indexes to LevelConfig entries. The implementation is a flat array (Levels), a merge
 * of several referenced tables (Compound), or a reference to another table (Derived). Callers
 * resolve through getOriginal, which follows Derived references through the ConfigManager and
 * gives null if a reference does not resolve. The resulting Original answers getLevelCount and
 * addLevels. addLevels appends to a caller's list instead of returning a value, so Compound can
 * gather the entries of every subtable at one index into a single list. The plain Original is an
 * empty table with a count of 0 that adds nothing.
 */
package com.garrotia.projectx.item.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.util.DeepObject;

import java.util.List;

public class LevelTableConfig extends ParameterizedConfig
{
    /**
     * Holds a single nullable table reference; Compound keeps an array of these.
     */
    public static class LevelTableReference extends DeepObject
        implements Exportable, Streamable
    {
        @Editable(nullable = true)
        public ConfigReference<LevelTableConfig> table;
    }

    @EditorTypes({
        Levels.class,
        Compound.class,
        Derived.class})
    public static abstract class Implementation extends DeepObject
        implements Exportable, Streamable
    {
        public abstract Original getOriginal (ConfigManager cfgmgr);
    }

    public static class Original extends Implementation
    {
        /** Return the number of levels in this table. */
        public int getLevelCount (ConfigManager cfgmgr)
        {
            return 0;
        }

        /** Add the levels at the given index to the given list. */
        public void addLevels (ConfigManager cfgmgr, int level, List<LevelConfig> list)
        {
            // Do nothing.
        }

        @Override public Original getOriginal (ConfigManager cfgmgr)
        {
            return this;
        }
    }

    public static class Levels extends Original
    {
        @Editable
        public LevelConfig[] levels = new LevelConfig[0];

        @Override public int getLevelCount (ConfigManager cfgmgr)
        {
            // The array length is the count; indexes from 0 up to one less than it yield an entry.
            return levels.length;
        }

        @Override public void addLevels (ConfigManager cfgmgr, int level, List<LevelConfig> list)
        {
            // An index past the end adds nothing, so a short table can sit inside a Compound whose
            // count is larger.
            if (level < levels.length) {
                list.add(levels[level]);
            }
        }
    }

    public static class Compound extends Original
    {
        @Editable(nullable = true)
        public LevelTableReference[] tables = new LevelTableReference[0];

        @Override public int getLevelCount (ConfigManager cfgmgr)
        {
            int count = 0;
            for (LevelTableReference table : tables) {
                // An entry in tables may be null, since the array is marked nullable, and is then
                // skipped. A table that does not resolve is skipped.
                LevelTableConfig config = table == null ? null :
                    cfgmgr.getConfig(LevelTableConfig.class, table.table);
                Original original = config == null ? null : config.getOriginal(cfgmgr);
                if (original != null) {
                    // The count is the longest subtable, not the sum, e.g. subtables of 3 and 5
                    // levels give 5.
                    count = Math.max(count, original.getLevelCount(cfgmgr));
                }
            }
            return count;
        }

        @Override public void addLevels (ConfigManager cfgmgr, int level, List<LevelConfig> list)
        {
            for (LevelTableReference table : tables) {
                LevelTableConfig config = table == null ? null :
                    cfgmgr.getConfig(LevelTableConfig.class, table.table);
                Original original = config == null ? null : config.getOriginal(cfgmgr);
                if (original != null) {
                    // Appends each resolvable subtable's entries at the same index, in array
                    // order, so one index can yield several levels. For example, with tables of 3
                    // and 5 levels, index 1 adds two entries and index 4 adds only one.
                    original.addLevels(cfgmgr, level, list);
                }
            }
        }
    }

    public static class Derived extends Implementation
    {
        @Editable(nullable = true)
        public ConfigReference<LevelTableConfig> table;

        @Override public Original getOriginal (ConfigManager cfgmgr)
        {
            LevelTableConfig config = cfgmgr.getConfig(LevelTableConfig.class, table);
            // Gives null when the reference is unset or does not resolve.
            return config == null ? null : config.getOriginal(cfgmgr);
        }
    }

    /**
     * Empty table: its count is 0 and it adds no levels.
     */
    public static final Original NULL_TABLE = new Original();

    /**
     * Defaults to an empty Levels, whose count is 0.
     */
    @Editable
    public Implementation implementation = new Levels();

    public Original getOriginal (ConfigManager cfgmgr)
    {
        return implementation.getOriginal(cfgmgr);
    }
}
