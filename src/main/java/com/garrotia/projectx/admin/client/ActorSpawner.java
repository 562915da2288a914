/*
 * Lets an administrator pick an actor config, either from the config tree or by editing the
 * reference, and asks the server's admin service to spawn it. ConfigTool calls referenceChanged
 * after each tree selection or editor change, and that call turns the spawn button on only while a
 * reference is set. Clicking the button sends the current reference, and a FeedbackListener
 * reports the outcome using the "admin" message bundle.
 */
package com.garrotia.projectx.admin.client;

import com.samskivert.swing.GroupLayout;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.config.ActorConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A tool for spawning actors.
 */
public class ActorSpawner extends ConfigTool<ActorConfig>
    implements ActionListener
{
    public ActorSpawner (ProjectXContext ctx, AdminDashboard dashboard)
    {
        super(ctx, dashboard, "actor_spawner", ActorConfig.class, new ActorReference());

        // add the spawn button
        JPanel bpanel = new JPanel();
        // FIXED keeps the button row at its preferred height while the editor above it takes the
        // stretch.
        _econt.add(bpanel, GroupLayout.FIXED);
        bpanel.add(_spawn = new JButton(_msgs.get("m.spawn")));
        _spawn.addActionListener(this);
        // Starts disabled because a new ActorReference holds a null actor until a config is
        // chosen.
        _spawn.setEnabled(false);
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        // The button is enabled only while referenceChanged saw a non-null reference, so a
        // reference is always present here.
        _ctx.getClient().requireService(ProjectXAdminService.class).spawnActor(
            _eref.getReference(), new FeedbackListener(_ctx, "admin"));
    }

    @Override
    protected void referenceChanged (ConfigReference<ActorConfig> ref)
    {
        // The reference is null when a folder or nothing is selected in the tree, or when the
        // editor clears the field.
        _spawn.setEnabled(ref != null);
    }

    /** Allows editing of the spawn actor reference. */
    protected static class ActorReference extends EditableReference<ActorConfig>
    {
        /** A reference to an actor to spawn. */
        @Editable(nullable=true)
        public ConfigReference<ActorConfig> actor;

        /**
         * The EditorPanel edits the actor field directly, and these accessors let ConfigTool read
         * and write it without knowing the field.
         */
        @Override
        public ConfigReference<ActorConfig> getReference ()
        {
            return actor;
        }

        @Override
        public void setReference (ConfigReference<ActorConfig> ref)
        {
            actor = ref;
        }
    }

    /** The spawn button. */
    protected JButton _spawn;
}
