package com.garrotia.projectx.admin.client;

import com.samskivert.swing.h;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.c_2;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.sprites.config.BattleSpriteConfig;
import com.garrotia.projectx.util.ProjectXContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Allows one to specify the ID of a sprite for the server to load
 * and add to the scene.
 */
public class SpriteCreator extends ConfigTool<BattleSpriteConfig>
    implements ActionListener
{
    public SpriteCreator (ProjectXContext ctx, AdminDashboard dashboard)
    {
        // A SpriteReference starts out with no sprite selected, so Create stays disabled until one
        // is picked.
        super(ctx, dashboard, "sprite_creator",
              BattleSpriteConfig.class, new SpriteReference());

        JPanel buttons = new JPanel();
        _econt.add(buttons, h.zh);
        buttons.add(_create = new JButton(_msgs.get("m.create")));
        _create.addActionListener(this);
        _create.setEnabled(false);
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        // send the server the command to spawn this sprite
        _ctx.getClient().aR(AdminService.class).reloadConfig(
            _eref.getReference(), new ChatEntryListener(_ctx, "admin"));
    }

    @Override
    protected final void referenceChanged (ConfigReference<BattleSpriteConfig> ref)
    {
        // Create is enabled only while a sprite reference is selected, so actionPerformed never
        // sends a null reference.
        _create.setEnabled(ref != null);
    }

    /**
     * A new object we can use that holds a reference to a sprite.
     */
    public static class SpriteReference extends EditableReference<BattleSpriteConfig>
    {
        /** The reference to the sprite config. */
        @c_2(jh=true)
        public ConfigReference<BattleSpriteConfig> sprite;

        @Override
        public final ConfigReference<BattleSpriteConfig> getReference ()
        {
            return sprite;
        }

        @Override
        public final void setReference (ConfigReference<BattleSpriteConfig> ref)
        {
            sprite = ref;
        }

        protected SpriteReference ()
        {
        }
    }

    /** Creates the sprite. */
    protected JButton _create;
}
