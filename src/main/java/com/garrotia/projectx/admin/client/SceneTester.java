/*
 * Lets an administrator pick an edited scene file and launch it for testing through the scene
 * controller. The constructor shows a file chooser and an arena checkbox, both seeded from
 * per-user preferences. Approving a file writes the current directory and arena flag back to those
 * preferences before the test starts, so the next session opens in the same place.
 */
package com.garrotia.projectx.admin.client;

import com.samskivert.swing.GroupLayout;
import com.garrotia.projectx.client.ProjectXSceneController;
import com.garrotia.projectx.util.ProjectXContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * A panel that allows one to easily test edited scenes.
 */
public class SceneTester extends AdminTool
    implements ActionListener
{
    public SceneTester (ProjectXContext ctx, AdminDashboard dashboard)
    {
        super(ctx, dashboard, "scene_tester");

        // add the file chooser
        add(_chooser = new JFileChooser(_prefs.get("scene_dir", null)));
        _chooser.setFileFilter(new FileFilter() {
            public boolean accept (File file) {
                // Directories must pass the filter so the user can still navigate into them; only
                // files whose names end in .dat are listed.
                return file.isDirectory() || file.toString().endsWith(".dat");
            }
            public String getDescription () {
                return _msgs.get("m.scene_files");
            }
        });
        _chooser.addActionListener(this);

        // and the arena check
        JPanel bpanel = new JPanel();
        add(bpanel, GroupLayout.FIXED);
        bpanel.add(_arena = new JCheckBox(_msgs.get("m.arena"),
            _prefs.getBoolean("scene_arena", false)));
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        // Only the approve command starts a test; cancelling the chooser fires a different command
        // and is ignored.
        if (event.getActionCommand().equals(JFileChooser.APPROVE_SELECTION)) {
            boolean arena = _arena.isSelected();
            _prefs.put("scene_dir", _chooser.getCurrentDirectory().toString());
            _prefs.putBoolean("scene_arena", arena);
            ProjectXSceneController.testScene(_ctx, _chooser.getSelectedFile(), arena);
        }
    }

    /** The file chooser. */
    protected JFileChooser _chooser;

    /** Arena or not checkbox. */
    protected JCheckBox _arena;

    /** Preferences. */
    protected static Preferences _prefs =
        Preferences.userNodeForPackage(SceneTester.class);
}
