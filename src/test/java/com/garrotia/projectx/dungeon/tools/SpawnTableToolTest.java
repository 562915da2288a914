/*
 * Builds a spawn table in memory, adds it to a config manager, opens the spawn table tool on it
 * and reads the calculated rows from the tool's table model. The table must be in its group before
 * the tool is pointed at it by name, and the calculation must run before the model is read.
 */
package com.garrotia.projectx.dungeon.tools;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.dungeon.config.SpawnTableConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.resource.ResourceManager;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.util.MessageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

/**
 * Calculates over a spawn table that drops a sword and a shield each cycle: the tool (a Swing
 * window: skipped where there is no X display) shows one row per item, each at 100 a cycle.
 */
public class SpawnTableToolTest
{
    @Rule public TemporaryFolder _dir = new TemporaryFolder();

    @Test public void showsOneRowPerDroppedItem ()
    {
        // JUnit treats a failed assumption as a skip rather than a failure.
        assumeTrue("no X display", System.getenv("DISPLAY") != null);
        SpawnTableConfig.CompoundEntry both = new SpawnTableConfig.CompoundEntry();
        both.entries = new SpawnTableConfig.Entry[] {
            drop("Item/Weapon/Sword"), drop("Item/Armor/Shield") };
        SpawnTableConfig.Original impl = new SpawnTableConfig.Original();
        impl.root = both;
        SpawnTableConfig table = new SpawnTableConfig();
        table.setName("Spawn/Two Drops");
        table.implementation = impl;

        MessageManager msgmgr = new MessageManager("rsrc.i18n");
        // Resources resolve under the temporary folder, which the test leaves empty; the table
        // reaches the tool through its group instead.
        ConfigManager cfgmgr = new ConfigManager(
            new ResourceManager(_dir.getRoot() + "/rsrc/"), msgmgr, "config/");
        cfgmgr.getGroup(SpawnTableConfig.class).addConfig(table);
        SpawnTableTool tool = new SpawnTableTool(cfgmgr, msgmgr);
        try {
            tool.setConfigPath("Spawn/Two Drops");
            tool.runCalculation();
            assertEquals(2, tool._model.getRowCount());
            // The labels are compared as sets, so the test does not depend on row order.
            assertEquals(new HashSet<Object>(Arrays.asList(
                "Item: Item/Weapon/Sword", "Item: Item/Armor/Shield")), new HashSet<Object>(
                Arrays.asList(tool._model.getValueAt(0, 0), tool._model.getValueAt(1, 0))));
            assertEquals(100f, tool._model.getValueAt(0, 1));
            assertEquals(100f, tool._model.getValueAt(1, 1));
        } finally {
            // Disposing in the finally block closes the window even when an assertion fails.
            tool.dispose();
        }
    }

    /** An entry dropping the named item. */
    protected static SpawnTableConfig.ActorEntry drop (String item)
    {
        SpawnTableConfig.ActorEntry entry = new SpawnTableConfig.ActorEntry();
        // Each drop uses the same Item/Drop actor and picks its item through the Item argument;
        // the expected rows name the item, not the actor.
        entry.actor = new ConfigReference<ActorConfig>(
            "Item/Drop", "Item", new ConfigReference<ItemConfig>(item));
        return entry;
    }
}
