package com.garrotia.projectx.admin.client;

import com.samskivert.swing.h;
import com.garrotia.config.ConfigReference;
import com.garrotia.export.BinaryExporter;
import com.garrotia.opengl.q;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.a.k;
import com.garrotia.tudey.data.TudeySceneModel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import java.util.prefs.Preferences;

/**
 * Allows scenes to be saved to disk.
 */
public class SceneSaver extends AdminTool
{
    public SceneSaver (ProjectXContext ctx, AdminDashboard dashboard)
    {
        super(ctx, dashboard, "scene_saver");

        // add the checkbox for label removal
        add(_stripLabels);

        // create a button to save the scene
        add(h.makeButtonBox(new JButton(new AbstractAction("Save") {
            public void actionPerformed (ActionEvent e) {
                saveScene();
            }
        })));

        // add the status label
        add(_status);
    }

    /**
     * Saves the current scene after making sure that we have one.
     */
    protected final void saveScene ()
    {
        q view = _ctx.getApp().getView();
        // Anything other than a k view has no scene model, so the tool reports an error and saves
        // nothing.
        TudeySceneModel model = (view instanceof k) ? ((k)view).Ow() : null;
        if (model == null) {
            _status.setText("Error: Not in a scene");
            return;
        }
        // work on a copy of the model
        TudeySceneModel scene = model.Pl();

        // clear the scene id and reset the version number
        scene.sceneId = 0;
        // The copy is saved with no scene id and as version 1, so the file does not carry the live
        // scene's identity or revision history.
        scene.version = 1;

        // clear the status
        _status.setText("");

        // now make sure we want to save
        JFileChooser chooser = createFileChooser();
        // Cancelling the dialog returns without writing the file and leaves the status blank.
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // first, strip the labels if we're asked to
        boolean stripLabels = _stripLabels.isSelected();
        // The choice is stored so that the checkbox starts with the same setting next time. It
        // defaults to true.
        _prefs.putBoolean("strip_labels", stripLabels);

        if (stripLabels) {
            // copy the scene model and remove the label entries from the copy
            TudeySceneModel nscene = scene.Pl();
            nscene.init(_ctx.getConfigManager());

            for (TudeySceneModel.Entry entry : scene.Pi()) {
                ConfigReference eref = entry.getReference();
                // Only entries whose config name exactly matches this prefab are removed. Entries
                // with a null reference are kept.
                if (eref != null && "Dev/Label - Prefab".equals(eref.getName())) {
                    nscene.aX(entry.getKey());
                }
            }
            scene = nscene;
        }

        try {
            // Make sure the file doesn't already exist.
            File file = chooser.getSelectedFile();
            // An existing file is overwritten only after an explicit OK. Cancelling or closing the
            // dialog leaves the file untouched.
            if (file.exists() && JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(
                    this, "Overwrite " + file + "?", "File exists!",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
                _status.setText("Not saved.");
                return;
            }

            BinaryExporter out = new BinaryExporter(
                new FileOutputStream(chooser.getSelectedFile()));
            out.writeObject(scene);
            out.close();
            _status.setText("Saved!");

        } catch (IOException ioe) {
            // The exception text is shown in the status label, not thrown to the caller.
            _status.setText("Error: " + ioe);
        }
    }

    /**
     * Creates the chooser of the file to save to, opened in the last scene directory.
     */
    protected JFileChooser createFileChooser ()
    {
        return new JFileChooser(_prefs.get("scene_dir", null));
    }

    /** Preferences. */
    protected static Preferences _prefs = Preferences.userNodeForPackage(SceneSaver.class);

    /** @see #saveScene */
    protected JCheckBox _stripLabels =
        new JCheckBox("Strip debug labels", _prefs.getBoolean(
                "strip_labels", true));

    /** Shows whether it worked or not. */
    protected JLabel _status = new JLabel();
}
