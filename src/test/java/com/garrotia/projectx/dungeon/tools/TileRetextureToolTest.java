/*
 * Builds Stone tile, ground and wall configs plus a tileset model file in a temporary folder, then
 * saves them and runs the retexture tool over the folder in a separate JVM. After the run it
 * reloads the configs from disk to check what was copied or renamed and what was left alone. Three
 * tests share the run and configs helpers, so each run starts from a folder that the
 * TemporaryFolder rule creates empty for that test. The remaining helpers build named configs and
 * references in one expression and read and write model files with the binary exporter.
 */
package com.garrotia.projectx.dungeon.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ManagedConfig;
import com.garrotia.export.BinaryExporter;
import com.garrotia.export.BinaryImporter;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.resource.ResourceManager;
import com.garrotia.tudey.config.GroundConfig;
import com.garrotia.tudey.config.PaintableConfig;
import com.garrotia.tudey.config.TileConfig;
import com.garrotia.tudey.config.WallConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

/**
 * Runs the tile retexture tool (a Swing program: skipped where there is no X display) as a child
 * JVM in a working folder holding rsrc/config/{tile,ground,wall}.dat, a tileset model file and
 * retexture.txt ("Stone", a tab, "Ice"), then reads back what it wrote: the Stone tiles, ground and wall
 * brushes copied under Ice and pointing at Ice, the model copied with its references' texture
 * arguments moved, and the Stone configs left as they were.
 */
public class TileRetextureToolTest
{
    /**
     * The rule makes a fresh empty folder before each test and deletes it afterwards, so configs
     * saved by one test never reach another.
     */
    @Rule public TemporaryFolder _dir = new TemporaryFolder();

    @Test public void copiesStoneTilesetAsIce ()
        throws Exception
    {
        // A failed assumption marks the test as skipped, not failed, so machines without a display
        // pass without running the tool.
        assumeTrue("no X display", System.getenv("DISPLAY") != null);
        // Model files sit under rsrc/world/tileset because configs() roots its resource manager at
        // rsrc/. That way the model name world/tileset/stone/floor matches the file
        // stone/floor.dat here.
        File root = _dir.getRoot(), models = new File(root, "rsrc/world/tileset");
        Files.write(new File(root, "retexture.txt").toPath(), "Stone\tIce\n".getBytes("UTF-8"));
        new File(models, "stone").mkdirs();
        // The ice folder is made ahead of the run, so the test does not depend on the tool
        // creating folders for the copied model.
        new File(models, "ice").mkdirs();
        // The model file holds a one-element array with a texture reference. Its file argument
        // points under stone and its scale argument is 2. The final assertions check that the copy
        // points under ice, that scale stays 2, and that the stone file is unchanged.
        write(new File(models, "stone/floor.dat"), new Object[] { new ConfigReference<ModelConfig>(
            "world/texture", "file", "world/tileset/stone/floor.png", "scale", 2) });

        ConfigManager cfgmgr = configs();
        TileConfig.Original floor = new TileConfig.Original();
        // A tileset model with a tint argument of 3, which the copy is checked to keep.
        floor.model = new ConfigReference<ModelConfig>("world/tileset/stone/floor", "tint", 3);
        TileConfig.Derived alias = new TileConfig.Derived();
        // A derived tile. It is not copied, yet the edge case that paints it is still renamed to
        // Ice/Alias in the copied ground.
        alias.tile = ref("Stone/Floor");
        TileConfig.Original odd = new TileConfig.Original();
        // A model outside the tileset, so the tool logs "different model? world/other/odd" and
        // copies nothing for this tile.
        odd.model = new ConfigReference<ModelConfig>("world/other/odd");
        cfgmgr.getGroup(TileConfig.class).addConfigs(Arrays.asList(
            tile("Stone/Floor", floor), tile("Stone/Alias", alias), tile("Stone/Odd", odd)));
        GroundConfig ground = named(new GroundConfig(), "Stone/Ground");
        ground.implementation.base = ref("Stone/Base");
        ground.implementation.floor = new PaintableConfig.Tile[] { paint("Stone/Floor") };
        GroundConfig.EdgeCase edge = new GroundConfig.EdgeCase();
        edge.tiles = new PaintableConfig.Tile[] { paint("Stone/Alias") };
        ground.implementation.edgeCases = new GroundConfig.EdgeCase[] { edge };
        // Moss/Ground is not in the Stone tileset, so after the run the group holds three grounds:
        // Stone, Moss and the new Ice one.
        cfgmgr.getGroup(GroundConfig.class).addConfigs(Arrays.asList(
            ground, named(new GroundConfig(), "Moss/Ground")));
        WallConfig wall = named(new WallConfig(), "Stone/Wall");
        WallConfig.Original worig = (WallConfig.Original)wall.implementation;
        worig.ground = ref("Stone/Ground");
        worig.cases = new PaintableConfig.Case[] { new PaintableConfig.Case() };
        worig.cases[0].tiles = new PaintableConfig.Tile[] { paint("Stone/Floor") };
        cfgmgr.getGroup(WallConfig.class).addConfig(wall);
        // saveAll writes the groups under rsrc/config before the child JVM starts and reads them.
        cfgmgr.saveAll();

        // The tool's log is checked for the warning about the odd model.
        String out = run(root);
        assertTrue(out, out.contains("different model? world/other/odd"));

        // only the original tile with a tileset model is copied, onto the Ice model
        cfgmgr = configs();
        // names sorts the list, so the expected string does not depend on the group's order.
        assertEquals("[Ice/Floor, Stone/Alias, Stone/Floor, Stone/Odd]",
                     names(cfgmgr.getGroup(TileConfig.class).getConfigs()));
        ConfigReference<ModelConfig> model =
            cfgmgr.getGroup(TileConfig.class).getConfig("Ice/Floor").getOriginal(cfgmgr).model;
        assertEquals("world/tileset/ice/floor", model.getName());
        assertEquals(3, model.getArguments().get("tint"));
        GroundConfig.Original icy =
            cfgmgr.getGroup(GroundConfig.class).getConfig("Ice/Ground").implementation;
        assertEquals("Ice/Base", icy.base.getName());
        assertEquals("Ice/Floor", icy.floor[0].tile.getName());
        assertEquals("Ice/Alias", icy.edgeCases[0].tiles[0].tile.getName());
        // The source ground still points at Stone/Floor, so the copy was renamed, not the
        // original.
        assertEquals("Stone/Floor", cfgmgr.getGroup(GroundConfig.class).getConfig(
            "Stone/Ground").implementation.floor[0].tile.getName());
        assertEquals(3, cfgmgr.getGroup(GroundConfig.class).getConfigs().size());
        WallConfig.Original iceWall = (WallConfig.Original)cfgmgr.getGroup(
            WallConfig.class).getConfig("Ice/Wall").implementation;
        assertEquals("Ice/Ground", iceWall.ground.getName());
        assertEquals("Ice/Floor", iceWall.cases[0].tiles[0].tile.getName());

        // read returns an Object; the cast to Object[] mirrors the array that write stored.
        ConfigReference<?> texture = (ConfigReference<?>)((Object[])read(
            new File(models, "ice/floor.dat")))[0];
        assertEquals("world/tileset/ice/floor.png", texture.getArguments().get("file"));
        assertEquals(2, texture.getArguments().get("scale"));
        texture = (ConfigReference<?>)((Object[])read(new File(models, "stone/floor.dat")))[0];
        assertEquals("world/tileset/stone/floor.png", texture.getArguments().get("file"));
    }

    /**
     * A wall brush derived from another is passed over, and the one it names is left as it was; a
     * derived wall or tile whose named config is missing is passed over too.
     */
    @Test public void leavesDerivedWallBrushes ()
        throws Exception
    {
        assumeTrue("no X display", System.getenv("DISPLAY") != null);
        File root = _dir.getRoot();
        Files.write(new File(root, "retexture.txt").toPath(), "Stone\tIce\n".getBytes("UTF-8"));
        ConfigManager cfgmgr = configs();
        WallConfig wall = named(new WallConfig(), "Stone/Wall"), alias = named(new WallConfig(),
            "Stone/Alias"), gone = named(new WallConfig(), "Stone/Gone");
        ((WallConfig.Original)wall.implementation).ground = ref("Stone/Ground");
        // WallAlias resolves Stone/Wall, so this brush has an original only through another brush.
        alias.implementation = new WallAlias("Stone/Wall");
        // Stone/Missing is never added, so this alias's getOriginal returns null.
        gone.implementation = new WallAlias("Stone/Missing");
        cfgmgr.getGroup(WallConfig.class).addConfigs(Arrays.asList(wall, alias, gone));
        TileConfig.Derived lost = new TileConfig.Derived();
        lost.tile = ref("Stone/Missing");
        cfgmgr.getGroup(TileConfig.class).addConfig(tile("Stone/Lost", lost));
        cfgmgr.saveAll();

        run(root);
        cfgmgr = configs();
        // Only Ice/Wall is added. Neither alias is copied.
        assertEquals("[Ice/Wall, Stone/Alias, Stone/Gone, Stone/Wall]",
                     names(cfgmgr.getGroup(WallConfig.class).getConfigs()));
        assertEquals("Stone/Ground", ((WallConfig.Original)cfgmgr.getGroup(
            WallConfig.class).getConfig("Stone/Wall").implementation).ground.getName());
    }

    /** A brush's tile of another tileset is kept as it is; a tile's arguments are kept. */
    @Test public void keepsOtherTilesetsAndArguments ()
        throws Exception
    {
        assumeTrue("no X display", System.getenv("DISPLAY") != null);
        File root = _dir.getRoot();
        Files.write(new File(root, "retexture.txt").toPath(), "Stone\tIce\n".getBytes("UTF-8"));
        ConfigManager cfgmgr = configs();
        GroundConfig ground = named(new GroundConfig(), "Stone/Ground");
        // The base reference carries a tint of 3, which the Ice copy must keep.
        ground.implementation.base = new ConfigReference<GroundConfig>("Stone/Base", "tint", 3);
        // A floor from the Moss tileset, expected to be copied into Ice/Ground by the same name.
        ground.implementation.floor = new PaintableConfig.Tile[] { paint("Moss/Floor") };
        cfgmgr.getGroup(GroundConfig.class).addConfig(ground);
        cfgmgr.saveAll();

        run(root);
        GroundConfig.Original icy =
            configs().getGroup(GroundConfig.class).getConfig("Ice/Ground").implementation;
        assertEquals(3, icy.base.getArguments().get("tint"));
        assertEquals("Moss/Floor", icy.floor[0].tile.getName());
    }

    /** A wall implementation that takes its original from the named wall brush. */
    public static class WallAlias extends WallConfig.Implementation
    {
        public ConfigReference<WallConfig> wall;

        public WallAlias (String wall)
        {
            this.wall = ref(wall);
        }

        @Override public WallConfig.Original getOriginal (ConfigManager cfgmgr)
        {
            // Looks up the named wall through the manager. When it is absent, as with
            // Stone/Missing, there is no original.
            WallConfig config = cfgmgr.getConfig(WallConfig.class, wall);
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }
    }

    /** Runs the tool in the given working folder; checks that it finished, and returns its log. */
    protected static String run (File root)
        throws Exception
    {
        File log = new File(root, "tool.log");
        // Starts the JVM of the running Java home. The class path is the working folder first,
        // then the Surefire test class path, or java.class.path outside Surefire. The working
        // directory is root, so the tool's relative paths such as retexture.txt and rsrc/ resolve
        // inside the temporary folder. Standard error is merged into tool.log.
        Process tool = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            root + File.pathSeparator + System.getProperty(
                "surefire.test.class.path", System.getProperty("java.class.path")),
            TileRetextureTool.class.getName()).directory(root)
            .redirectErrorStream(true).redirectOutput(log).start();
        // waitFor returns false once 120 seconds pass, which fails the test.
        assertTrue(tool.waitFor(120, TimeUnit.SECONDS));
        String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // The log is the assertion message, so a nonzero exit shows the tool's output.
        assertEquals(out, 0, tool.exitValue());
        assertTrue(out, out.contains("Done!"));
        return out;
    }

    protected ConfigManager configs ()
    {
        // Each call builds a new manager over rsrc/ with its configs under config/, which is the
        // same layout the tool reads in its working directory.
        return new ConfigManager(new ResourceManager(_dir.getRoot() + "/rsrc/"), null, "config/");
    }

    protected static TileConfig tile (String name, TileConfig.Implementation impl)
    {
        TileConfig config = named(new TileConfig(), name);
        config.implementation = impl;
        return config;
    }

    /**
     * Returns the same config, typed as passed, so a config can be named and used in one
     * expression.
     */
    protected static <T extends ManagedConfig> T named (T config, String name)
    {
        config.setName(name);
        return config;
    }

    protected static <T extends ManagedConfig> ConfigReference<T> ref (String name)
    {
        return new ConfigReference<T>(name);
    }

    protected static PaintableConfig.Tile paint (String tile)
    {
        PaintableConfig.Tile paint = new PaintableConfig.Tile();
        paint.tile = ref(tile);
        return paint;
    }

    /**
     * Sorting, then List.toString, gives the bracketed, comma-separated form that the assertions
     * compare.
     */
    protected static String names (Iterable<? extends ManagedConfig> configs)
    {
        List<String> names = new ArrayList<String>();
        for (ManagedConfig config : configs) {
            names.add(config.getName());
        }
        Collections.sort(names);
        return names.toString();
    }

    protected static void write (File file, Object object)
        throws Exception
    {
        // The exporter wraps the file stream; closing it here flushes what was written before the
        // tool reads the file.
        BinaryExporter out = new BinaryExporter(new FileOutputStream(file));
        out.writeObject(object);
        out.close();
    }

    protected static Object read (File file)
        throws Exception
    {
        BinaryImporter in = new BinaryImporter(new FileInputStream(file));
        // The importer is closed in finally, so the file is released even when reading throws.
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
