package com.garrotia.projectx.dungeon.data;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.samskivert.util.ArrayUtil;
import com.garrotia.crowd.client.PlaceController;
import com.garrotia.export.Exporter;
import com.garrotia.export.Importer;
import com.garrotia.projectx.data.ProjectXSceneConfig;
import com.garrotia.projectx.dungeon.client.LevelSceneController;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Defines the config for a level scene.
 */
public class LevelSceneConfig extends ProjectXSceneConfig
{
    /** The type name for possible spawn points. */
    public transient Set<String> spawnTypes;

    /** Contains the restricted spawn types with weights. */
    public transient Map<String, Integer> spawnTypeWeights;

    /** Contains the spawn types that should be ignored in this level. */
    public transient Set<String> ignoreSpawnTypes;

    /** If true, make a weighted selection of enemies based on the spawn type weights. */
    public transient boolean weighted;

    @Override
    public String getType ()
    {
        return "level";
    }

    @Override
    public int getTransmitInterval ()
    {
        // The interval is 33 milliseconds, which gives 1000 / 33, about 30 updates per second.
        return 33; // 30 FPS
    }

    @Override
    public PlaceController createController ()
    {
        return new LevelSceneController();
    }

    @Override
    public String getManagerClassName ()
    {
        // The manager is named by string, so renaming or moving that server class requires
        // changing this text.
        return "com.garrotia.projectx.dungeon.server.LevelSceneManager";
    }

    /**
     * Writes the default fields and the spawn types as an array.
     */
    public void writeFields (Exporter out)
        throws IOException
    {
        out.defaultWriteFields();
        // spawnTypes is transient, so the default write skips it and it is written here
        // explicitly. A null set is written as an empty array. None of the other transient fields
        // are written.
        String[] arr = (spawnTypes == null) ? ArrayUtil.EMPTY_STRING : Iterables.toArray(
            spawnTypes, String.class);
        out.write("spawnTypes", arr, ArrayUtil.EMPTY_STRING, String[].class);
    }

    /**
     * Reads the default fields and the spawn types (null if none).
     */
    public void readFields (Importer in)
        throws IOException
    {
        in.defaultReadFields();
        String[] arr = in.read("spawnTypes", ArrayUtil.EMPTY_STRING, String[].class);
        // An empty array is read back as null, so both an empty set and a null set come back as
        // null.
        spawnTypes = (arr.length == 0) ? null : Sets.newHashSet(arr);
    }
}
