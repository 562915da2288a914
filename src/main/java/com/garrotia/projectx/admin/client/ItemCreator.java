/*
 * Creates items on the server, either for one selected item config or for every config under a
 * selected tree folder. Two spinners set the count and the number of days until expiry.
 * referenceChanged runs after each tree selection or edit. It fills _configs when the selection is
 * a folder rather than a single config, and that list decides which branch actionPerformed takes.
 * Each requested config becomes its own createItem call, with its own FeedbackListener.
 */
package com.garrotia.projectx.admin.client;

import com.google.common.collect.Lists;
import com.samskivert.swing.GroupLayout;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ManagedConfig;
import com.garrotia.config.swing.ConfigTreeNode;
import com.garrotia.editor.Editable;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.util.ProjectXContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A tool for creating items in the
 * game environment.
 */
public class ItemCreator extends ConfigTool<ItemConfig>
    implements ActionListener
{
    public ItemCreator (ProjectXContext ctx, AdminDashboard dashboard)
    {
        super(ctx, dashboard, "item_creator", ItemConfig.class, new ItemReference());

        // add the create button
        JPanel bpanel = new JPanel();
        _econt.add(bpanel, GroupLayout.FIXED);
        bpanel.add(new JLabel("Count:"));
        // The count starts at 1 and ranges from 1 to 1000 in steps of 1. The model yields Integer
        // values, so the casts in actionPerformed hold.
        bpanel.add(_quantity = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1)));
        bpanel.add(new JLabel("Expire Days:"));
        // The expiry starts at 0 days and ranges from 0 to 365.
        bpanel.add(_expire = new JSpinner(new SpinnerNumberModel(0, 0, 365, 1)));
        bpanel.add(_create = new JButton(_msgs.get("m.create")));
        _create.addActionListener(this);
        _create.setEnabled(false);
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        // When the button is enabled, either a single reference is set and _configs was cleared,
        // or the reference is null and _configs holds the folder's contents.
        if (_configs.isEmpty()) { // single item case
            _ctx.getClient().requireService(ProjectXAdminService.class).createItem(
                _eref.getReference(), (Integer) _quantity.getValue(),
                (Integer) _expire.getValue(), new FeedbackListener(_ctx, "admin"));
        } else { // all items case
            for (ManagedConfig config : _configs) {
                // Sends one request per config. For example, a folder of 20 configs with a count
                // of 5 produces 20 requests, each asking for 5 items.
                _ctx.getClient().requireService(ProjectXAdminService.class).createItem(
                        new ConfigReference<>(config.getName()), (Integer) _quantity.getValue(),
                        (Integer) _expire.getValue(), new FeedbackListener(_ctx, "admin"));
            }
        }
    }

    @Override
    protected void referenceChanged (ConfigReference<ItemConfig> ref)
    {
        _create.setEnabled(ref != null);
        // Clearing first keeps a previous folder's configs from being created when a single config
        // is later selected.
        _configs.clear();
        if (ref == null) {
            // When the editor clears the reference, stateChanged has already cleared the tree
            // selection, so the node is null and the button stays disabled.
            ConfigTreeNode node = _tree.getSelectedNode();
            if (node != null) {
                // Collects the configs under the selected node into _configs.
                node.getConfigs(_configs, true);
            }
            // An empty folder leaves the button disabled.
            _create.setEnabled(!_configs.isEmpty());
        }
    }

    /** Allows editing of the create item reference. */
    protected static class ItemReference extends EditableReference<ItemConfig>
    {
        /** A reference to an item to create. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> item;

        /**
         * These accessors let ConfigTool read and write the item field, which the EditorPanel
         * edits directly.
         */
        @Override
        public ConfigReference<ItemConfig> getReference ()
        {
            return item;
        }

        @Override
        public void setReference (ConfigReference<ItemConfig> ref)
        {
            item = ref;
        }
    }

    /** The create button. */
    protected JButton _create;

    /** The quantity parameter. */
    protected JSpinner _quantity;

    /** The expire days parameter. */
    protected JSpinner _expire;

    /** The configs under the selected tree folder, when no single config is selected. */
    protected List<ManagedConfig> _configs = Lists.newArrayList();
}
