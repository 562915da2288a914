/*
 * Turns every encounter scene found under the `encounters` resource directory into a placeable
 * encounter config. The directory tree is walked depth-first, and each `.dat` scene is read. The
 * Formation Lead and Formation Sub markers in it become a compound model plus a list of
 * `ActivateMonster` actions, all positioned relative to the lead. Every encounter is added to the
 * shared placeable config group, which is saved once after the whole tree is done. All the work
 * runs inside the constructor, and progress and per-file errors are written to the window's text
 * area.
 */
package com.garrotia.projectx.tools;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.io.CharStreams;
import com.garrotia.config.ConfigGroup;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.Parameter;
import com.garrotia.config.tools.BaseConfigEditor;
import com.garrotia.export.util.ExportFileUtil;
import com.garrotia.math.Transform3D;
import com.garrotia.math.Vector2f;
import com.garrotia.math.Vector3f;
import com.garrotia.opengl.model.config.CompoundConfig.ComponentModel;
import com.garrotia.projectx.dungeon.config.DungeonActionConfig.ActivateMonster;
import com.garrotia.projectx.dungeon.config.SpawnTableConfig;
import com.garrotia.resource.ResourceManager;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.tudey.config.ActionConfig.Compound;
import com.garrotia.tudey.config.ActionConfig.Conditional;
import com.garrotia.tudey.config.ConditionConfig.Limit;
import com.garrotia.tudey.config.HandlerConfig;
import com.garrotia.tudey.config.HandlerConfig.SignalStart;
import com.garrotia.tudey.config.PlaceableConfig;
import com.garrotia.tudey.config.PlaceableConfig.Marker;
import com.garrotia.tudey.config.TagConfig;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.util.MessageManager;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JTextArea;

/**
 * Builds placeable encounters from the encounter formation markers in encounter scenes.
 */
public class EncounterGenerator extends BaseConfigEditor
{
    /**
     * The managers are rooted at `rsrc/` and `config/`, and constructing the editor runs the whole
     * generation.
     */
    public static void main (String[] args)
    {
        ResourceManager rsrcmgr = new ResourceManager("rsrc/");
        MessageManager msgmgr = new MessageManager("rsrc.i18n");
        ConfigManager cfgmgr = new ConfigManager(rsrcmgr, msgmgr, "config/");

        new EncounterGenerator(msgmgr, cfgmgr);
    }

    public EncounterGenerator (MessageManager msgmgr, ConfigManager cfgmgr)
    {
        super(msgmgr, cfgmgr, null, "config");
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // create the display
        _area = new JTextArea(30, 60);
        add(_area, BorderLayout.CENTER);
        pack();
        setVisible(true);

        // do the deal
        _area.append("== Encounter Generator ==");
        processDirectory(_rsrcmgr.getResourceFile("encounters"));
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        _area.append("Done.");
    }

    /**
     * The config group is saved only once, after the full recursion. Each file's errors are caught
     * in `processFile`, so one bad scene does not stop the save of the others.
     */
    public void processDirectory (File baseDir)
    {
        _area.append("Processing: " + baseDir + "\n");
        ConfigGroup<PlaceableConfig> group = _cfgmgr.getGroup(PlaceableConfig.class);
        processDirectory(group, baseDir, baseDir);
        group.save();
    }

    /**
     * `baseDir` stays fixed through the recursion so that every config name is relative to the
     * root. Files are handled before subdirectories.
     */
    protected void processDirectory (ConfigGroup<PlaceableConfig> group, File baseDir, File dir)
    {
        for (File file : dir.listFiles(_sceneFilter)) {
            processFile(group, baseDir, file);
        }
        for (File subdir : dir.listFiles(_dirFilter)) {
            processDirectory(group, baseDir, subdir);
        }
    }

    protected void processFile (ConfigGroup<PlaceableConfig> group, File baseDir, File file)
    {
        // For example, with base `/r/encounters` and file `/r/encounters/cave/a.dat`, this yields
        // `/cave/a.dat`, then `cave/a.dat` after the leading separator is stripped. Converting
        // separators to `/` and cutting at the first `.dat` gives `cave/a`, so the config is named
        // `Encounter/cave/a`.
        String filename = file.getAbsolutePath().substring(baseDir.getAbsolutePath().length());
        if (filename.startsWith(File.separator)) {
            filename = filename.substring(File.separator.length());
        }
        String name = filename.replace(File.separator, "/");
        int idx = name.indexOf(".dat");
        if (idx != -1) {
            name = name.substring(0, idx);
        }
        try {
            addEncounters(group, ExportFileUtil.readObject(file, TudeySceneModel.class),
                "Encounter/" + name);
        } catch (Exception e) {
            // Any failure, including the precondition checks in `addEncounters`, is caught here.
            // The file is skipped with its stack trace shown, and the walk goes on.
            StringBuilder trace = new StringBuilder();
            e.printStackTrace(new PrintWriter(CharStreams.asWriter(trace)));
            _area.append("\n!!! Skipped encounter due to error [file=" + filename + "].\n" + trace);
        }
    }

    /**
     * A scene must contain exactly one lead and may contain any number of subs. Every marker needs
     * a spawn table; otherwise an exception reaches `processFile`.
     */
    protected void addEncounters (ConfigGroup<PlaceableConfig> group, TudeySceneModel scene,
        String name)
    {
        // extract the lead and sub transform
        Transform3D lead = null;
        List<Transform3D> subs = Lists.newArrayList();

        // create the list of actions that activate the monsters, the lead's first
        List<ActivateMonster> actions = Lists.newArrayList();

        for (TudeySceneModel.Entry entry : scene.getEntries()) {
            ConfigReference cfgRef = entry.getReference();
            String entryName = cfgRef.getName();
            final boolean isLead = "Encounter/Parts/Formation Lead".equals(entryName);
            // Entries other than the two formation marker parts are ignored.
            if (!(isLead || "Encounter/Parts/Formation Sub".equals(entryName))) {
                continue;
            }

            Transform3D transform = ((TudeySceneModel.PlaceableEntry)entry).transform;
            if (isLead) {
                // A second lead throws `IllegalArgumentException`.
                Preconditions.checkArgument(lead == null, "Multiple Formation leads found.");
                lead = transform;
            } else {
                subs.add(transform);
            }

            @SuppressWarnings("unchecked")
            ConfigReference<SpawnTableConfig> spawnTable = (ConfigReference<SpawnTableConfig>)
                cfgRef.getArguments().get("Spawn Table");
            // The spawn table is read from the marker's `Spawn Table` argument; a marker without
            // one throws `NullPointerException`.
            Preconditions.checkNotNull(spawnTable, "All points must have a spawn table");
            ActivateMonster action = new ActivateMonster();
            action.spawnTable = spawnTable;
            // The lead's action goes to index 0, and subs are appended in the same order as
            // `subs`. As a result, `actions.get(ii)` for `ii >= 1` belongs to `subs.get(ii - 1)`.
            if (isLead) {
                actions.add(0, action);
            } else {
                actions.add(action);
            }
        }

        Preconditions.checkNotNull(lead, "No lead position specified!");

        // and nest everything
        int encounterSize = 1 + subs.size();
        // Composing the lead's inverse with any transform expresses that transform in the lead's
        // frame, so the lead itself lands at the identity.
        Transform3D difference = lead.invert();
        ComponentModel[] models = new ComponentModel[encounterSize];
        // first the lead
        Transform3D leadPos = difference.compose(lead);
        models[0] = getModel(true, actions.get(0).spawnTable, leadPos);
        // and then the subs
        for (int ii = 1; ii < encounterSize; ii++) {
            // The sub's placement relative to the lead is used for both its preview model and its
            // action.
            Transform3D subPos = difference.compose(subs.get(ii - 1));
            models[ii] = getModel(false, actions.get(ii).spawnTable,
                subPos);

            // and fill in their translation and rotation in the actions
            ActivateMonster action = actions.get(ii);
            // Only subs get a rotation and translation; the lead's action keeps its defaults. The
            // translation is turned a quarter turn: a relative position of (3, 1, z) becomes (-1,
            // 3).
            action.rotation = subPos.extractRotation().getRotationZ();
            Vector3f trans = subPos.extractTranslation();
            action.translation = new Vector2f(-trans.y, trans.x);
        }

        // now build all the arguments from what we have for convenience
        Multimap<String, String> parameters = ArrayListMultimap.create();
        // Each model index adds a path to its `Wave Number`. Every spawn-table argument key ending
        // in `Tag` is grouped under one `Wave Tag` parameter, and each other key gets its own
        // parameter. A key shared by several markers therefore drives all of their paths at once.
        for (int ii = 0; ii < encounterSize; ii++) {
            // add the wave number bound
            parameters.put("Wave Number",
                "implementation.model[\"Models\"][" + ii + "].model[\"Wave Number\"]");
            // and the spawn table args
            for (String key : actions.get(ii).spawnTable.getArguments().keySet()) {
                if (key.endsWith("Tag")) {
                    // wave tag reference
                    parameters.put("Wave Tag",
                        "implementation.handlers[0].action.action.actions[" + ii + "]." +
                            "spawn_table[\"" + key + "\"]");
                } else {
                    // The path `handlers[0].action.action.actions[ii]` goes from the `SignalStart`
                    // handler through the conditional to the compound's action array. That array
                    // is built from `actions` in the same lead-first order.
                    parameters.put(key,
                        "implementation.handlers[0].action.action.actions[" + ii + "]." +
                            "spawn_table[\"" + key + "\"]");
                }
            }
        }

        // parameterize them
        List<Parameter> params = Lists.newArrayList();
        // first the spawn tag reference
        params.add(newParameter("Spawn Tag", Collections.singleton("implementation.tags.tags[0]")));
        // then the wave tag and number, ahead of the rest
        params.add(newParameter("Wave Tag", parameters.removeAll("Wave Tag")));
        // `removeAll` takes these keys out of the multimap so the loop below does not add them
        // twice. If no key ends in `Tag`, the `Wave Tag` parameter gets an empty path list.
        params.add(newParameter("Wave Number", parameters.removeAll("Wave Number")));
        // The remaining parameters follow `Spawn Tag`, `Wave Tag` and `Wave Number`, in the
        // multimap's own key order.
        for (Map.Entry<String, Collection<String>> entry : parameters.asMap().entrySet()) {
            params.add(newParameter(entry.getKey(), entry.getValue()));
        }

        // set up the actions and conditionals
        Compound compound = new Compound();
        compound.actions = actions.toArray(new ActionConfig[encounterSize]);
        Conditional conditional = new Conditional();
        // limit how often the encounter can activate
        conditional.condition = new Limit();
        // A `Limit` condition guards the compound action, which controls how often the encounter
        // can activate.
        conditional.action = compound;
        SignalStart signalStart = new SignalStart();
        // The handler runs only when the signal named `activate` starts.
        signalStart.name = "activate";
        signalStart.action = conditional;

        // create the implementation
        Marker impl = new Marker();
        // The `Models` argument carries the array that the `Wave Number` paths index into, with
        // the lead at 0.
        impl.model = new ConfigReference<>("model/compound/model.dat", "Models",
            models);
        impl.tags = new TagConfig();
        // This single tag is the target of the `Spawn Tag` parameter path
        // `implementation.tags.tags[0]`.
        impl.tags.tags = new String[] { "(Spawn Tag)" };
        impl.handlers = new HandlerConfig[] { signalStart };

        // and finally the encounter
        PlaceableConfig encounter = new PlaceableConfig();
        encounter.setName(name);
        encounter.implementation = impl;
        encounter.parameters = params.toArray(new Parameter[params.size()]);

        // The existence check happens before the add, so the log can tell a new encounter from a
        // regenerated one.
        boolean existed = null != group.getConfig(name);
        group.addConfig(encounter);

        _area.append((existed ? "Updated" : "Added") + " encounter: " + name + "\n");
    }

    /**
     * The paths are copied into the parameter in the collection's iteration order.
     */
    protected Parameter newParameter (String name, Collection<String> paths)
    {
        Parameter.Direct param = new Parameter.Direct();
        param.name = name;
        param.paths = paths.toArray(new String[paths.size()]);
        return param;
    }

    /**
     * The lead and the subs use different `Colorization` values, and each preview wraps the
     * marker's spawn table.
     */
    protected ComponentModel getModel (boolean lead, ConfigReference<SpawnTableConfig> spawnTable,
        Transform3D transform)
    {
        ComponentModel model = new ComponentModel();
        model.model = new ConfigReference<>(
            "editor/marker/monster_wave/model.dat",
            "Colorization", lead ? 268 : 266,
            "Preview", new ConfigReference(
                "model/wrapper/spawntablewrapper.dat",
                "Spawn Table", spawnTable));
        model.transform = transform;
        return model;
    }

    /**
     * Any name ending in `.dat` counts as a scene.
     */
    protected static FilenameFilter _sceneFilter = new FilenameFilter () {
        public boolean accept (File dir, String name) {
            return name.endsWith(".dat");
        }
    };

    /**
     * Subdirectories are accepted so the walk can recurse into them.
     */
    protected static FileFilter _dirFilter = new FileFilter () {
        public boolean accept (File pathname) {
            return pathname.isDirectory();
        }
    };

    /** Displays information about the process. */
    protected JTextArea _area;
}
