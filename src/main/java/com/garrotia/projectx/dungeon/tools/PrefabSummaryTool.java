/*
 * Shows a Swing table of dungeon prefabs, one subdirectory ("fabset") at a time, from a prefab
 * directory that is kept in user preferences. main builds a Guice injector, which creates the tool
 * and fills its ConfigManager field. The constructor starts an Invoker and posts GUI creation to
 * the AWT thread. Directory reads run as Invoker units off the event thread, and their results are
 * applied back on the AWT thread; the toolbar actions are disabled while a read is pending.
 * Double-clicking a prefab name starts an external editor process for that file, and the table is
 * re-read when that process exits.
 */
package com.garrotia.projectx.dungeon.tools;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.samskivert.swing.GroupLayout;
import com.samskivert.swing.Spacer;
import com.samskivert.util.Invoker;
import com.samskivert.util.ProcessLogger;
import com.samskivert.util.RunAnywhere;
import com.samskivert.util.RunQueue;
import com.garrotia.config.ConfigManager;
import com.garrotia.projectx.dungeon.Log;
import com.garrotia.projectx.dungeon.server.random.Prefab;
import com.garrotia.resource.ResourceManager;
import com.garrotia.util.MessageManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Shows a GUI containing summary information about dungeon prefabs.
 */
public class PrefabSummaryTool
{
    /**
     * Binds one shared instance of each manager. The resource directory is initialised before the
     * ConfigManager is built on it, and init() runs before binding, so anything injected gets an
     * already initialised config manager.
     */
    public static class Module extends AbstractModule
    {
        @Override
        protected void configure ()
        {
            ResourceManager rsrcmgr = new ResourceManager("rsrc/");
            rsrcmgr.initResourceDir("rsrc/");
            bind(ResourceManager.class).toInstance(rsrcmgr);
            MessageManager msgmgr = new MessageManager("rsrc.i18n");
            bind(MessageManager.class).toInstance(msgmgr);
            ConfigManager cfgmgr = new ConfigManager(rsrcmgr, msgmgr, "config/");
            cfgmgr.init();
            bind(ConfigManager.class).toInstance(cfgmgr);
        }
    }

    public static void main (String[] args)
    {
        Injector injector = Guice.createInjector(new Module());
        PrefabSummaryTool tool = injector.getInstance(PrefabSummaryTool.class);
    }

    public PrefabSummaryTool ()
    {
        // Results are delivered through RunQueue.AWT, so each unit's invoke() runs on the invoker
        // thread and its handleResult() runs on the Swing event thread.
        _invoker = new Invoker(
            "invoker", new RunQueue.AsExecutor(RunQueue.AWT));
        // Units running longer than 5000 ms count as long-running; the prefab-reading unit raises
        // this to 60 s for itself.
        _invoker.setDefaultLongThreshold(5 * 1000L);
        _invoker.start();
        RunQueue.AWT.postRunnable(new Runnable() {
            public void run () {
                showGui();
            }
        });
    }

    protected void showGui ()
    {
        final JTable table = _fabModel.createTable();
        table.setPreferredScrollableViewportSize(new Dimension(1024, 600));
        table.setFillsViewportHeight(true);
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked (MouseEvent e) {
                // Only a left-button double-click on the NAME column opens an editor; rows whose
                // prefab lookup gives null are ignored.
                if ((e.getButton() == MouseEvent.BUTTON1) &&
                        (e.getClickCount() == 2)) {
                    Point p = e.getPoint();
                    if (table.columnAtPoint(p) ==
                            PrefabTableModel.Column.NAME.ordinal()) {
                        int row = table.rowAtPoint(p);
                        Prefab fab = _fabModel.getPrefabAt(row);
                        if (fab != null) {
                            launchEditor(fab, row);
                        }
                    }
                }
            }
        });
        JScrollPane tablePane = new JScrollPane(table);

        JPanel buttonPanel = GroupLayout.makeHBox(GroupLayout.STRETCH);
        buttonPanel.add(_fabsets, GroupLayout.FIXED);
        _fabsets.setAction(_fabsetAction);
        buttonPanel.add(new JButton(_refreshAction), GroupLayout.FIXED);
        buttonPanel.add(new JLabel("Double-click a prefab name to edit it."),
            GroupLayout.FIXED);
        buttonPanel.add(new JButton(_expandAction), GroupLayout.FIXED);
        buttonPanel.add(new Spacer(1, 1));
        buttonPanel.add(new JButton(_chooseDirAction), GroupLayout.FIXED);
        // The editor-chooser button is hidden for getdown clients, because launchEditor then
        // ignores the configured command.
        if (!isGetDownClient()) {
            buttonPanel.add(new JButton(_chooseEditorAction), GroupLayout.FIXED);
        }

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(buttonPanel, BorderLayout.NORTH);
        mainPanel.add(tablePane, BorderLayout.CENTER);

        _frame = new JFrame("Prefabs");
        _frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        _frame.setContentPane(mainPanel);
        _frame.pack();
        _frame.setVisible(true);
        // The first read starts only once the frame is visible, so the empty table shows while the
        // directories load.
        refresh();
    }

    protected void chooseDirectory ()
    {
        JFileChooser chooser = new JFileChooser(getPrefabDir());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(_frame)) {
            // The absolute path is stored in preferences, so later runs start from the same
            // directory.
            setPrefabDir(chooser.getSelectedFile().getAbsolutePath());
            refresh();
        }
    }

    protected void chooseEditor ()
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File(getEditorCmd()));
        chooser.setApproveButtonText("Choose");
        if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(_frame)) {
            setEditorCmd(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Allows at most one editor per filename: a second double-click on a file whose editor is
     * still running does nothing.
     */
    protected void launchEditor (Prefab fab, int row)
    {
        final String filename = fab.filename;
        Process oldP = _editors.get(filename);
        if (oldP != null) {
            return;
        }
        String path = getPrefabDir() + File.separator + filename;
        String[] cmdArray;
        if (isGetDownClient()) {
            // On Windows, javaw.exe starts the JVM without a console window.
            String cmd = RunAnywhere.isWindows() ? "javaw.exe" : "java";
            cmdArray = new String[] {
                cmd, "-jar", "getdown-pro.jar", ".", "scene-editor", path
            };
        } else {
            cmdArray = new String[] { getEditorCmd(), path };
        }

        Process p;
        try {
            p = Runtime.getRuntime().exec(cmdArray);
        } catch (IOException ioe) {
            Log.log.warning("Could not launch editor", ioe);
            return;
        }
        // A process is recorded only after exec succeeds, so a failed launch leaves the file free
        // to be tried again.
        _editors.put(filename, p);

        ProcessLogger.copyOutput(Log.log, filename, p);
        final Process finalP = p;
        // Waits for the editor to exit, retrying after interrupts. Cleanup is then posted to the
        // AWT thread because _editors is otherwise used only there.
        Thread exitMonitor = new Thread() {
            public void run () {
                while (true) {
                    try {
                        finalP.waitFor();
                        break;
                    } catch (InterruptedException ie) {
                        // don't give up until the process is done
                    }
                }
                RunQueue.AWT.postRunnable(new Runnable() {
                    public void run () {
                        _editors.remove(filename);
                        // Passing false re-reads the current fabset without clearing the table or
                        // resetting the expand button, so edits saved in the editor show up.
                        refreshFabset(false);
                    }
                });
            }
        };
        // A daemon thread, so a still-running editor monitor does not keep the JVM alive.
        exitMonitor.setDaemon(true);
        exitMonitor.start();
        // The IS_EDITING marker is added only to a prefab with no warnings, so real warnings are
        // never hidden; only this row is repainted.
        if (fab.warnings.isEmpty()) {
            fab.warnings.add(IS_EDITING);
            _fabModel.fireTableRowsUpdated(row, row);
        }
    }

    /**
     * Refreshes the subdirectory listing, and the prefabs also.
     */
    protected void refresh ()
    {
        // These actions are re-enabled in handleResult, and refreshFabset then disables them again
        // for the prefab read.
        setActionsEnabled(false);
        _invoker.postUnit(new Invoker.Unit("Read fabsets") {
            @Override public boolean invoke () {
                try {
                    // If the directory cannot be listed, listFiles returns null and Arrays.asList
                    // throws. The catch below then leaves _sets as the empty array, so the combo
                    // box is emptied. Names in IGNORE_DIRS are dropped.
                    _sets = Iterables.toArray(
                        Iterables.filter(
                            Iterables.transform(
                                Arrays.asList(
                                    new File(getPrefabDir()).listFiles(DIR_FILTER)),
                                new Function<File, String>() {
                                    @Override public String apply (File file) {
                                        return file.getName();
                                    }
                                }),
                            Predicates.not(Predicates.in(IGNORE_DIRS))),
                        String.class);
                } catch (Exception e) {
                    Log.log.warning("Could not read directories", e);
                }
                return true;
            }
            @Override public void handleResult () {
                // A DefaultComboBoxModel built from a non-empty array selects its first entry, so
                // refreshFabset(true) loads that fabset.
                _fabsets.setModel(new DefaultComboBoxModel<String>(_sets));
                setActionsEnabled(true);
                refreshFabset(true);
            }
            protected String[] _sets = new String[0];
        });
    }

    /**
     * Refreshes the prefabs.
     */
    protected void refreshFabset (boolean newChosen)
    {
        // The selection is read here on the AWT thread, before the unit runs elsewhere; it is null
        // when there are no fabsets.
        final String fabset = (String)_fabsets.getSelectedItem();
        setActionsEnabled(false);
        // When a new fabset is chosen, the table is cleared right away and the expand button goes
        // back to "Expand all".
        if (newChosen) {
            _fabModel.setPrefabs(new Directory());
            _expandAction.putValue("reset", null);
        }
        _invoker.postUnit(new Invoker.Unit("Read prefabs") {
            @Override public long getLongThreshold () {
                return 60 * 1000L;
            }
            @Override public boolean invoke () {
                try {
                    // Any failure yields an empty Directory, so the table is cleared rather than
                    // left stale.
                    _dir = new Directory(new File(getPrefabDir()), fabset, _cfgMgr);
                } catch (Exception e) {
                    Log.log.warning("Could not read prefabs", e);
                    _dir = new Directory();
                }
                return true;
            }
            @Override public void handleResult () {
                // A fresh read creates new Prefab objects, so the IS_EDITING marker is re-applied
                // to files whose editor is still open.
                for (Prefab fab : _dir) {
                    if (fab.warnings.isEmpty() && _editors.containsKey(fab.filename)) {
                        fab.warnings.add(IS_EDITING);
                    }
                }
                _fabModel.setPrefabs(_dir);
                setActionsEnabled(true);
            }
            protected Directory _dir;
        });
    }

    protected void setActionsEnabled (boolean enabled)
    {
        // The fabset action is included so the combo box cannot trigger a second read while one is
        // pending. The editor chooser is left enabled because it never reads files.
        for (Action action : Arrays.<Action>asList(
                    _refreshAction, _chooseDirAction, _expandAction, _fabsetAction)) {
            action.setEnabled(enabled);
        }
    }

    protected String getPrefabDir ()
    {
        // The default is a relative path, resolved against the working directory.
        return _prefs.get("prefab_dir", "rsrc/world/dungeon/prefabs/");
    }

    protected void setPrefabDir (String dir)
    {
        _prefs.put("prefab_dir", dir);
    }

    protected String getEditorCmd ()
    {
        return _prefs.get("editor_cmd", "bin/sceneeditor");
    }

    protected void setEditorCmd (String cmd)
    {
        _prefs.put("editor_cmd", cmd);
    }

    protected boolean isGetDownClient ()
    {
        // True only when the JVM is started with -Dcom.garrotia.getdown=true.
        return Boolean.getBoolean("com.garrotia.getdown");
    }
    protected PrefabTableModel _fabModel = new PrefabTableModel();
    @Inject protected ConfigManager _cfgMgr;
    protected JFrame _frame;
    protected Invoker _invoker;
    /**
     * Re-reads the same fabset and keeps the table's current state.
     */
    protected Action _refreshAction = new AbstractAction("Refresh") {
        public void actionPerformed (ActionEvent e) {
            refreshFabset(false);
        }
    };
    /**
     * Fires when the combo selection changes, and loads that fabset from a cleared table.
     */
    protected Action _fabsetAction = new AbstractAction("") {
        public void actionPerformed (ActionEvent e) {
            refreshFabset(true);
        }
    };
    /**
     * Toggles between expanding and closing all rows. The initializer's change() flips _expand
     * from false to true and sets the label "Expand all". Trace: a click calls expandAll(true),
     * then the flag becomes false and the label "Close all"; the next click calls expandAll(false)
     * and goes back to true and "Expand all". The "reset" key sets the flag to false and then
     * toggles it, which always ends in the "Expand all" state.
     */
    protected Action _expandAction = new AbstractAction() {
        {
            change(); // initialize name
        }
        public void actionPerformed (ActionEvent e) {
            _fabModel.expandAll(_expand);
            change();
        }
        @Override public void putValue (String key, Object value) {
            if ("reset".equals(key)) {
                _expand = false;
                change();
            } else {
                super.putValue(key, value);
            }
        }
        protected void change () {
            _expand = !_expand;
            putValue(NAME, _expand ? "Expand all" : "Close all");
        }
        protected boolean _expand;
    };
    protected Action _chooseDirAction = new AbstractAction("Choose dir...") {
        public void actionPerformed (ActionEvent e) {
            chooseDirectory();
        }
    };
    protected Action _chooseEditorAction = new AbstractAction("Set editor...") {
        public void actionPerformed (ActionEvent e) {
            chooseEditor();
        }
    };
    protected JComboBox<String> _fabsets = new JComboBox<String>();
    /**
     * Maps a prefab filename to its running editor process; it is read and changed only on the AWT
     * thread.
     */
    protected Map<String, Process> _editors = Maps.newHashMap();
    /**
     * A per-user preference node for this package, which keeps the prefab directory and editor
     * command across runs.
     */
    protected Preferences _prefs = Preferences.userNodeForPackage(PrefabSummaryTool.class);
    /**
     * A marker placed in a prefab's warnings list while its editor is open, so the table can show
     * the file as being edited.
     */
    protected static final String IS_EDITING = "isEditing";
    protected static final FileFilter DIR_FILTER = new FileFilter() {
        public boolean accept (File f) {
            return f.isDirectory();
        }
    };
    /**
     * Directory names that are never offered as fabsets.
     */
    protected static final Set<String> IGNORE_DIRS = ImmutableSet.<String>of(".svn");
}
