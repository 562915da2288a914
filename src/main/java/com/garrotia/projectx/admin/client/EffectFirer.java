/*
 * Lets an administrator choose an effect config, either from the tree or through the reference
 * editor, and sends it to the server's admin service to be fired. ConfigTool calls
 * referenceChanged after each tree selection or edit, and that call keeps the fire button enabled
 * only while a reference is set. The result of each request is reported by a FeedbackListener
 * using the "admin" message bundle.
 */
package com.garrotia.projectx.admin.client;

import com.samskivert.swing.GroupLayout;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.config.EffectConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A tool for firing effects into the game environment.
 */
public class EffectFirer extends ConfigTool<EffectConfig>
    implements ActionListener
{
    public EffectFirer (ProjectXContext ctx, AdminDashboard dashboard)
    {
        super(ctx, dashboard, "effect_firer", EffectConfig.class, new EffectReference());

        // add the fire button
        JPanel bpanel = new JPanel();
        // The button row keeps its preferred height, and the editor panel stretches.
        _econt.add(bpanel, GroupLayout.FIXED);
        bpanel.add(_fire = new JButton(_msgs.get("m.fire")));
        _fire.addActionListener(this);
        // Starts disabled because the effect field is null until a config is selected.
        _fire.setEnabled(false);
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        // The reference sent here is non-null, because referenceChanged disables the button
        // whenever it is null.
        _ctx.getClient().requireService(ProjectXAdminService.class).fireEffect(_eref.getReference(),
            new FeedbackListener(_ctx, "admin"));
    }

    @Override
    protected void referenceChanged (ConfigReference<EffectConfig> ref)
    {
        // The reference becomes null when a folder node or nothing is selected, or when the editor
        // clears it.
        _fire.setEnabled(ref != null);
    }

    /** Allows editing of the fire effect reference. */
    protected static class EffectReference extends EditableReference<EffectConfig>
    {
        /** A reference to an effect to fire. */
        @Editable(nullable=true)
        public ConfigReference<EffectConfig> effect;

        /**
         * These accessors expose the effect field, which the EditorPanel edits through its
         * Editable annotation, so ConfigTool can read and set it.
         */
        @Override
        public ConfigReference<EffectConfig> getReference ()
        {
            return effect;
        }

        @Override
        public void setReference (ConfigReference<EffectConfig> ref)
        {
            effect = ref;
        }
    }

    /** The fire button. */
    protected JButton _fire;
}
