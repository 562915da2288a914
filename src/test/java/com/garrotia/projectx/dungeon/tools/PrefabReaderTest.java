package com.garrotia.projectx.dungeon.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.export.BinaryExporter;
import com.garrotia.projectx.dungeon.server.random.Prefab;
import com.garrotia.resource.ResourceManager;
import com.garrotia.tudey.config.PlaceableConfig;
import com.garrotia.tudey.data.TudeySceneModel;

import static org.junit.Assert.assertEquals;

/**
 * Reads a room scene holding two placed monster spawns and a treasure chest (one step of
 * elevation up) and checks that the room's prefab counts them and reaches the chest's height.
 */
public class PrefabReaderTest
{
    @Rule public TemporaryFolder _dir = new TemporaryFolder();

    @Test public void countsPlacedMonstersAndTreasure ()
        throws Exception
    {
        TudeySceneModel scene = new TudeySceneModel();
        // No configs are written under rsrc; the reader has only these names and positions to go
        // on.
        scene.addEntry(new Placed(1, "Character/Monster/Gremlin", 2f, 2f, 0f));
        scene.addEntry(new Placed(2, "Character/Monster/Jelly", 3f, 2f, 0f));
        // The chest's z of 0.5 is the one step of elevation the bounds must reach.
        scene.addEntry(new Placed(3, "Dynamic/Block/Treasure/Chest", 4f, 2f, 0.5f));
        File file = new File(_dir.getRoot(), "room.dat");
        BinaryExporter out = new BinaryExporter(new FileOutputStream(file));
        out.writeObject(scene);
        // Closed before reading so the whole scene is flushed to the file.
        out.close();

        ConfigManager cfgmgr = new ConfigManager(
            new ResourceManager(_dir.getRoot() + "/rsrc/"), null, "config/");
        List<Prefab> fabs = PrefabReader.read(_dir.getRoot(), file, cfgmgr);
        assertEquals(1, fabs.size());
        Prefab room = fabs.get(0);
        assertEquals(Prefab.Type.ROOM, room.type);
        assertEquals(2, room.monsterCount);
        assertEquals(1, room.treasureCount);
        // Compared with no tolerance: the top must be exactly the chest's 0.5.
        assertEquals(0.5f, room.bounds.getMaximumExtent().z, 0f);
    }

    /** A placed object of the named config at the given spot. */
    protected static class Placed extends TudeySceneModel.PlaceableEntry
    {
        public Placed (int id, String name, float x, float y, float z)
        {
            _id = id;
            placeable = new ConfigReference<PlaceableConfig>(name);
            transform.getTranslation().set(x, y, z);
        }
    }
}
