package com.garrotia.projectx.casino.config;

import com.samskivert.util.Randoms;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.c_2;
import com.garrotia.editor.e;
import com.garrotia.editor.u;
import com.garrotia.export.Exportable;
import com.garrotia.projectx.config.ProjectXActionConfig;
import com.garrotia.projectx.dungeon.config.SpawnTableConfig;
import com.garrotia.util.DeepObject;

/**
 * Base class for casino-specific configurable actions.
 */
@e(CasinoActionConfig.OpenSlotMachine.class)
public abstract class CasinoActionConfig extends ProjectXActionConfig
{
    /** Opens the slot machine menu. */
    @u
    public static class OpenSlotMachine extends TargetBase
    {
        /** If this spinner should only be available to spin with the golden slime coin. */
        @c_2
        public boolean goldenSlimeCoinOnly;

        /** The prize tables. */
        @c_2
        public SlotMachineTable[] tables = new SlotMachineTable[0];
    }

    /**
     * The spawn table and weight.
     */
    public static class SlotMachineTable extends DeepObject
            implements Exportable
    {
        /** The table to spawn loots from. */
        @c_2
        public ConfigReference<SpawnTableConfig> spawnTable;

        /** The raw weight. */
        @c_2(ja = 0, iS = "a")
        public float weight = 1f;

        /**
         * Builds a weigher that reads each table's weight. The default weight of 1 makes tables
         * with no set weight count equally.
         */
        static
        {
            // a weigher based on the table weight; the instance itself is discarded
            new Randoms.a_2() {
                public double am (Object o) {
                    SlotMachineTable table = (SlotMachineTable)o;
                    return table.weight;
                }
            };
        }
    }
}
