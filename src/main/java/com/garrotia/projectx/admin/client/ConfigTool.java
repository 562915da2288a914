package com.garrotia.projectx.admin.client;

import com.samskivert.swing.GroupLayout;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ManagedConfig;
import com.garrotia.config.swing.ConfigTree;
import com.garrotia.config.swing.ConfigTreeNode;
import com.garrotia.editor.swing.EditorPanel;
import com.garrotia.export.Exportable;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.DeepObject;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * An admin tool that allows editing a config reference.
 */
public abstract class ConfigTool<T extends ManagedConfig> extends AdminTool
    implements TreeSelectionListener, ChangeListener
{
    public ConfigTool (ProjectXContext ctx, AdminDashboard dashboard, String name,
        Class<T> clazz, EditableReference<T> eref)
    {
        super(ctx, dashboard, name);

        // store the reference
        _eref = eref;

        // create the config tree
        _tree = new ConfigTree(ctx.getConfigManager().getGroups(clazz));
        // Pad the tree by 5 pixels on every side.
        _tree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        _tree.addTreeSelectionListener(this);

        // create a split pane with the config and editor panels
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
            new JScrollPane(_tree), _econt = GroupLayout.makeVStretchBox(5));
        // A weight of 1 gives all extra height to the tree, leaving the editor at its preferred
        // size.
        split.setResizeWeight(1.0);
        add(split);

        // create the editor panel
        _econt.add(_epanel = new EditorPanel(ctx));
        _epanel.setObject(eref);
        _epanel.addChangeListener(this);
    }

    // documentation inherited from interface TreeSelectionListener
    public void valueChanged (TreeSelectionEvent event)
    {
        ConfigTreeNode node = _tree.getSelectedNode();
        // Folder nodes have no config, so selecting one clears the reference.
        String name = (node == null || node.getConfig() == null) ? null : node.getName();
        ConfigReference<T> ref = (name == null) ? null : new ConfigReference<T>(name);
        // The reference is stored before the editor update so the panel shows the new value.
        _eref.setReference(ref);
        _epanel.update();
        referenceChanged(ref);
    }

    // documentation inherited from interface ChangeListener
    public void stateChanged (ChangeEvent event)
    {
        ConfigReference<T> ref = _eref.getReference();
        // Edits made in the panel move the tree selection to match, or clear it on null.
        _tree.setSelectedNode((ref == null) ? null : ref.getName());
        referenceChanged(ref);
    }

    @Override
    public void dispose ()
    {
        // Called by the dashboard when its window is taken down.
        _tree.dispose();
    }

    /**
     * Called when the config reference changes.
     */
    protected void referenceChanged (ConfigReference<T> ref)
    {
    }

    /** Allows editing a config reference. */
    protected static abstract class EditableReference<T extends ManagedConfig>
        extends DeepObject
        implements Exportable
    {
        /**
         * Returns a reference to the config.
         */
        public abstract ConfigReference<T> getReference ();

        /**
         * Sets the reference.
         */
        public abstract void setReference (ConfigReference<T> ref);
    }

    /** The reference object being edited. */
    protected EditableReference<T> _eref;

    /** The config tree. */
    protected ConfigTree _tree;

    /** The container for the editor. */
    protected JPanel _econt;

    /** The editor panel. */
    protected EditorPanel _epanel;
}
