package com.garrotia.projectx.dungeon.config;

import java.util.List;

import com.google.common.collect.Lists;

import org.junit.Test;

import com.garrotia.config.ConfigReference;
import com.garrotia.tudey.config.ActorConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The value a value-depth list spends on actors, and the depth offset it tags them with.
 */
public class SpawnTableConfigTest
{
    /** Halfway between a value of 10 at depth 0 and one of 20 at depth 10, the value is 15. */
    @Test
    public void valueBetweenDepthsIsBlended ()
    {
        SpawnTableConfig.ValueDepthListEntry list = new SpawnTableConfig.ValueDepthListEntry();
        list.entries = new SpawnTableConfig.ValueDepthEntry[] { value(0, 10), value(10, 20) };
        // Depth 5 is halfway: 10 + (20 - 10) * 5 / 10 = 15.
        assertEquals(15, list.getValue(5));
    }

    /** The spawned reference carries the offset; the table's own reference is left as it was. */
    @Test
    public void offsetTagsACopyOfTheActor ()
    {
        // The actor's reference must stay untagged after the call; only the returned references
        // carry the offset.
        SpawnTableConfig.ActorEntry actor = new SpawnTableConfig.ActorEntry();
        actor.actor = new ConfigReference<ActorConfig>("Monster/Jelly");
        SpawnTableConfig.ValueActorEntry vactor = new SpawnTableConfig.ValueActorEntry();
        vactor.value = 5;
        vactor.entry = actor;
        SpawnTableConfig.ValueDepthListEntry list = new SpawnTableConfig.ValueDepthListEntry();
        list.offset = 3;
        list.entries = new SpawnTableConfig.ValueDepthEntry[] { value(0, 10) };
        list.actorEntries = new SpawnTableConfig.ValueActorEntry[] { vactor };

        List<ConfigReference<ActorConfig>> results = Lists.newArrayList();
        // Results are added to the given list rather than returned.
        list.getActors(null, 0f, 0, null, results, 0);
        assertEquals(1, results.size());
        // The offset 3 set on the list comes back as the __depth_offset argument.
        assertEquals(3, results.get(0).getArguments().get("__depth_offset"));
        assertFalse(actor.actor.getArguments().containsKey("__depth_offset"));
    }

    /** A value-depth entry with a fixed value at the depth. */
    protected static SpawnTableConfig.ValueDepthEntry value (int depth, int value)
    {
        SpawnTableConfig.ValueDepthEntry entry = new SpawnTableConfig.ValueDepthEntry();
        entry.depth = depth;
        // Equal minimum and maximum fix the value, so results don't depend on random draws.
        entry.minValue = entry.maxValue = value;
        return entry;
    }
}
