/*
 * For each Retexture entry, the tool makes copies of a tileset under a new name: its model files
 * on disk, its tile configs, and the ground and wall brushes that use those tiles. The constructor
 * does all the work. It derives a model path prefix from each source and dest name, then runs the
 * four conversions, which add their new configs to groups of the ConfigManager held by the base
 * editor. A single saveAll at the end writes out every group. New names are formed by swapping the
 * source prefix for the dest prefix.
 */
package com.garrotia.projectx.dungeon.tools;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Primitives;
import com.garrotia.config.ConfigGroup;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ManagedConfig;
import com.garrotia.config.tools.BaseConfigEditor;
import com.garrotia.export.BinaryExporter;
import com.garrotia.export.BinaryImporter;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.dungeon.server.random.Retexture;
import com.garrotia.resource.ResourceManager;
import com.garrotia.tudey.config.GroundConfig;
import com.garrotia.tudey.config.PaintableConfig;
import com.garrotia.tudey.config.TileConfig;
import com.garrotia.tudey.config.WallConfig;
import com.garrotia.util.MessageManager;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.DirectoryScanner;

/**
 * Renames and swaps textures.
 */
public class TileRetextureTool extends BaseConfigEditor
{
    /**
     * Builds message and config managers rooted at rsrc/ and config/, then runs the whole
     * conversion inside the constructor.
     */
    public static void main (String[] args)
    {
        MessageManager msgmgr = new MessageManager("rsrc.i18n");
        ConfigManager cfgmgr = new ConfigManager(
            new ResourceManager("rsrc/"), msgmgr, "config/");
        new TileRetextureTool(msgmgr, cfgmgr);
    }

    public TileRetextureTool (MessageManager msgmgr, ConfigManager cfgmgr)
    {
        super(msgmgr, cfgmgr, null, "config");

        for (Retexture retexture : Retexture.getAll()) {
            String source = retexture.source;
            String dest = retexture.dest;

            // Model prefixes are the lowercased names with spaces turned into underscores. For
            // example, "Dark Stone" becomes "world/tileset/dark_stone".
            String sourceModel =
                "world/tileset/" + source.toLowerCase().replace(" ", "_");
            String destModel =
                "world/tileset/" + dest.toLowerCase().replace(" ", "_");

            convertModels(sourceModel, destModel);
            convertTiles(source, dest, sourceModel, destModel);
            // Brush tile references are renamed with the same prefix swap that convertTiles
            // applies to tile names, so the new brushes point at the new tiles.
            convertGroundBrushes(source, dest);
            convertWallBrushes(source, dest);
        }

        // Saved once, after every Retexture entry has been processed.
        cfgmgr.saveAll();
        System.out.println("Done!");
    }

    /**
     * For each ground brush whose name starts with source, adds a copy with source swapped for
     * dest. For example, "Cave Floor" becomes "Ice Floor" when source is "Cave" and dest is "Ice".
     * The copy's base, floor tiles and edge case tiles are renamed the same way.
     */
    protected void convertGroundBrushes (String source, String dest)
    {
        ConfigGroup<GroundConfig> group = _cfgmgr.getGroup(GroundConfig.class);
        List<GroundConfig> newConfigs = Lists.newArrayList();
        for (GroundConfig cfg : group.getConfigs()) {
            if (!cfg.getName().startsWith(source)) {
                continue;
            }

            // All edits below are made on this copy's original implementation, not on cfg.
            GroundConfig newCfg = (GroundConfig)cfg.copy(null);
            newCfg.setName(dest + cfg.getName().substring(source.length()));

            GroundConfig.Original orig = newCfg.getOriginal(_cfgmgr);
            // A brush whose implementation is derived rather than original is reported and not
            // added.
            if (newCfg.implementation != orig) {
                System.err.println("Eek, found a non-original, skipping? [name=" + cfg.getName() +
                    "]");
                continue;
            }
            orig.base = convert(orig.base, source, dest);

            for (PaintableConfig.Tile t : orig.floor) {
                t.tile = convert(t.tile, source, dest);
            }

            for (GroundConfig.EdgeCase car : orig.edgeCases) {
                for (PaintableConfig.Tile t : car.tiles) {
                    t.tile = convert(t.tile, source, dest);
                }
            }

            newConfigs.add(newCfg);
        }

        // Added after the loop, so the group is not changed while its configs are being iterated.
        group.addConfigs(newConfigs);
    }

    /**
     * Does the same as convertGroundBrushes for wall brushes, renaming the ground reference and
     * the tiles of every case.
     */
    protected void convertWallBrushes (String source, String dest)
    {
        ConfigGroup<WallConfig> group = _cfgmgr.getGroup(WallConfig.class);
        List<WallConfig> newConfigs = Lists.newArrayList();
        for (WallConfig cfg : group.getConfigs()) {
            if (!cfg.getName().startsWith(source)) {
                continue;
            }
            WallConfig newCfg = (WallConfig)cfg.copy(null);
            newCfg.setName(dest + cfg.getName().substring(source.length()));

            WallConfig.Original orig = newCfg.getOriginal(_cfgmgr);
            if (newCfg.implementation != orig) {
                System.err.println("Eek, found a non-original, skipping? [name=" + cfg.getName() +
                    "]");
                continue;
            }
            orig.ground = convert(orig.ground, source, dest);

            for (PaintableConfig.Case c : orig.cases) {
                for (PaintableConfig.Tile t : c.tiles) {
                    t.tile = convert(t.tile, source, dest);
                }
            }

            newConfigs.add(newCfg);
        }

        group.addConfigs(newConfigs);
    }

    protected <T extends ManagedConfig> ConfigReference<T> convert
            (ConfigReference<T> cfg, String source, String dest)
    {
        if (cfg == null || !cfg.getName().startsWith(source)) {
            return cfg;
        }
        // A reference whose name doesn't start with source is kept as it is; else the source
        // prefix is swapped for dest, and the arguments are carried over.
        ConfigReference<T> ref =
            new ConfigReference<T>(dest + cfg.getName().substring(source.length()));
        // Leaves cfg untouched and fills the new reference's own arguments.
        cfg.getArguments().copy(ref.getArguments());
        return ref;
    }

    /**
     * For each tile whose name starts with sourceTile and whose original model starts with
     * sourceModel, adds a tile named with destTile. Its copied original points at the renamed
     * model. For example, "world/tileset/cave/floor_a" becomes "world/tileset/ice/floor_a".
     */
    protected void convertTiles (
            String sourceTile, String destTile, String sourceModel, String destModel)
    {
        ConfigGroup<TileConfig> group = _cfgmgr.getGroup(TileConfig.class);

        List<TileConfig> newConfigs = Lists.newArrayList();
        for (TileConfig cfg : group.getConfigs()) {
            if (!cfg.getName().startsWith(sourceTile)) {
                continue;
            }

            // The check that the implementation is the original comes after the model is read, so
            // a derived tile with no model, or naming no tile that exists, is passed over without a
            // warning.
            TileConfig.Original orig = cfg.getOriginal(_cfgmgr);

            // A null original or a null model skips the tile silently.
            ConfigReference<ModelConfig> model = (orig == null) ? null : orig.model;
            if (model == null) {
                continue;
            }
            String modelName = model.getName();

            if (!modelName.startsWith(sourceModel)) {
                System.err.println("Found tile with different model? " + modelName);
                continue;
            }

            if (cfg.implementation != orig) {
                System.err.println("Eek, found a non-original, skipping? [name=" + cfg.getName() +
                    "]");
                continue;
            }

            ConfigReference<ModelConfig> newModel = new ConfigReference<ModelConfig>(
                destModel + modelName.substring(sourceModel.length()));
            model.getArguments().copy(newModel.getArguments());

            TileConfig.Original newOrig = (TileConfig.Original)orig.copy(null);
            newOrig.model = newModel;

            // Built new rather than copied from cfg, so it holds only the copied original with its
            // new model.
            TileConfig newCfg = new TileConfig();
            newCfg.setName(destTile + cfg.getName().substring(sourceTile.length()));
            newCfg.implementation = newOrig;

            newConfigs.add(newCfg);
        }

        group.addConfigs(newConfigs);
    }

    /**
     * Finds every .dat file under rsrc/ whose path starts with the source prefix, relative to the
     * current directory. Each file is rewritten to the path with every occurrence of source
     * replaced by dest. For example, rsrc/world/tileset/cave/a.dat is written to
     * rsrc/world/tileset/ice/a.dat. FileOutputStream does not create directories, so a missing
     * dest folder gives an IOException, which is printed, and the file is skipped.
     */
    protected void convertModels (String source, String dest)
    {
        DirectoryScanner scanner = new DirectoryScanner();
        scanner.setBasedir(".");
        scanner.setIncludes(new String[] { "rsrc/" + source + "**/*.dat" });
        scanner.scan();
        for (String infile : scanner.getIncludedFiles()) {
            String outfile = infile.replace(source, dest);
            try {
                BinaryImporter in = new BinaryImporter(new FileInputStream(infile));
                BinaryExporter out = new BinaryExporter(new FileOutputStream(outfile));
                try {
                    // read until the end of the stream is reached
                    while (true) {
                        Object o = in.readObject();
                        // A fresh identity set for each top-level object stops cycles and shared
                        // objects from being visited twice within it.
                        convert(o, Sets.newSetFromMap(Maps.<Object, Boolean>newIdentityHashMap()),
                            source, dest);
                        out.writeObject(o);
                    }
                } catch (EOFException eofe) {
                    in.close();
                    out.close();
                } catch (Throwable t) {
                    in.close();
                    out.close();
                    throw t;
                }
            } catch (IOException ioe) {
                System.err.println("Error processing file " + infile + ": " + ioe);
            }
        }
    }

    /**
     * Walks an object graph by reflection. Array elements and public fields are visited
     * recursively. In each ConfigReference, string arguments have every occurrence of source
     * replaced by dest, and other arguments are recursed into. The reference's own name is not
     * changed here.
     */
    protected void convert (Object val, Set<Object> seen, String source, String dest)
    {
        if (val == null) {
            return;
        }
        Class<?> c = val.getClass();
        // Strings, primitives and wrappers are leaves; a string outside a reference's arguments is
        // not rewritten. seen.add returns false for an object already visited, which ends the
        // recursion.
        if (c == String.class || c.isPrimitive() || Primitives.isWrapperType(c) ||
                !seen.add(val)) {
            return;
        }
        if (c.isArray()) {
            for (int ii = 0, nn = Array.getLength(val); ii < nn; ii++) {
                convert(Array.get(val, ii), seen, source, dest);
            }
            return;
        }
        if (val instanceof ConfigReference) {
            for (Map.Entry<String, Object> entry :
                    ((ConfigReference<?>)val).getArguments().entrySet()) {
                Object v = entry.getValue();
                if (v instanceof String) {
                    entry.setValue(((String)v).replace(source, dest));
                } else {
                    convert(v, seen, source, dest);
                }
            }
            return;
        }
        // Field arrays come from the per-class cache. A field that can't be read is skipped.
        for (Field f : FIELDS.get(c)) {
            try {
                convert(f.get(val), seen, source, dest);
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * Guava computing map: the first get for a class runs getFields, which returns public fields
     * including inherited and static ones, and later gets reuse the cached array.
     */
    protected static final Map<Class<?>, Field[]> FIELDS = new MapMaker()
            .makeComputingMap(new Function<Class<?>, Field[]>() {
        public Field[] apply (Class<?> c) {
            return c.getFields();
        }
    });
}
