/*
 * Shows one sprite skill slot on the HUD, chosen by slotIndex, using components looked up from a
 * layout file. setSprite sets the enabled state and cooldown number on each call, but rebuilds the
 * icon and tooltip only when the sprite changes. setLabel switches between showing a text label
 * and making the ring open a command popup for the slot's command. setDisabled and setLabel both
 * end in refreshStyle, which derives the ring's style from those two states. Hover state arrives
 * through setActive and is forwarded to the ring.
 */
package com.garrotia.projectx.sprites.ui;

import com.google.common.collect.ImmutableList;
import com.samskivert.util.StringUtil;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.CommandPopup;
import com.garrotia.projectx.client.LoadoutPanel;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.sprites.data.SpriteCodes;
import com.garrotia.projectx.util.ProjectXContext;

public final class SpriteSlot extends ay
    implements ClientController.HoverListener, SpriteCodes
{
    public SpriteSlot (ProjectXContext ctx, int slotIndex)
    {
        // Every later getComponent call depends on this layout containing the named components
        // "slot_label", "cooldown", "slot_ring" and "icon".
        super(ctx, "ui/hud_v2/parts/interface_spriteslot.dat");
        _ctx = ctx;
        this.slotIndex = slotIndex;

        // The slot itself never hovers; hover is applied to the ring through setHoverable instead.
        _hoverable = false;

        slotLabel = (Label)getComponent("slot_label");
        slotLabel.setHoverable(false);

        cooldownLabel = (Label)getComponent("cooldown");
        cooldownLabel.setHoverable(false);

        slotRing = (e_2)getComponent("slot_ring");
    }

    public final void setSprite (BattleSprite sprite, int cooldown)
    {
        // The slot counts as filled only when there is a sprite and it has the skill at slotIndex
        // unlocked.
        boolean has = (sprite != null) && sprite.isSkillUnlocked(slotIndex);
        // For example, cooldown 3 disables a filled slot, while cooldown 0 enables it.
        setEnabled(has && cooldown <= 0);
        // Without the skill the cooldown is forced to 0, so the label below is hidden even if a
        // cooldown was passed.
        cooldown = has ? cooldown : 0;

        // set the indicator
        if (cooldown == 0) {
            cooldownLabel.setVisible(false);
        } else {
            cooldownLabel.setVisible(true);
            cooldownLabel.setText(Integer.toString(cooldown));
        }

        // Rebuilding the icon and tooltip is skipped when isSameSprite reports the same sprite as
        // last time, so repeated cooldown updates stay cheap.
        if (!BattleSprite.isSameSprite(sprite, _sprite)) {

            setVisible("slot", has);

            if (has) {
                // set the icon
                ((Label)getComponent("icon")).setIcon(
                    sprite.getSkillIcon(_ctx, slotIndex, 40));

                // set the tooltip
                slotRing.setTooltip(LoadoutPanel.createSkillTooltip(
                    _ctx, sprite, slotIndex, slotLabel));
            }

            // Recorded even when the slot is empty, so a later null or locked sprite is compared
            // against it too.
            _sprite = sprite;
        }
    }

    /**
     * Sets up the slot as disabled.
     */
    public final void setDisabled (boolean disabled)
    {
        this.disabled = disabled;
        refreshStyle();
    }

    /**
     * Sets the slot's label. A blank label hides it and makes the ring
     * clickable instead.
     */
    public final void setLabel (String text)
    {
        if (StringUtil.Z(text)) {

            slotLabel.setVisible(false);

            // The null check keeps repeated calls from adding the listener to the ring more than
            // once.
            if (clickListener == null) {

                clickListener = new ActionListener()
                {
                    public void actionPerformed (ActionEvent e)
                    {
                        CommandPopup menu = new CommandPopup(_ctx, null);
                        // slotIndex must be 0, 1 or 2, since the list holds three commands and get
                        // throws for any other index.
                        menu.showBinding(SPRITE_COMMANDS.get(slotIndex));
                    }
                };

                slotRing.addListener$2eebd3b8(clickListener);
            }

        } else {

            slotLabel.setVisible(true);
            slotLabel.setText(text);

            // Clearing the field lets a later call that hides the label add a new listener.
            if (clickListener != null) {
                slotRing.removeListener$2eebd3b4(clickListener);
                clickListener = null;
            }
        }

        refreshStyle();
    }

    @Override
    public final void setHoverable (boolean hoverable)
    {
        // Redirects hover to the ring rather than the whole slot.
        slotRing.setHoverable(hoverable);
    }

    // documentation inherited from interface HoverListener
    public final void setActive (boolean hovering)
    {
        setHoverable(hovering);
    }

    /**
     * Refreshes the style based on the disabled state and label visibility.
     */
    private void refreshStyle ()
    {
        // The disabled state wins over the label: with disabled true and the label visible, the
        // style is "Hud/Quickbar/Button:Disabled"; with neither, it is plain
        // "Hud/Quickbar/Button".
        String suffix = "";
        if (disabled) {
            suffix = ":Disabled";

        } else if (slotLabel.isVisible()) {
            suffix = ":NoHand";
        }
        slotRing.setStyleConfig("Hud/Quickbar/Button" + suffix);
    }

    protected ProjectXContext _ctx;

    protected int slotIndex;

    /** The sprite last shown in this slot. */
    private BattleSprite _sprite;

    private Label slotLabel, cooldownLabel;

    private e_2 slotRing;

    private boolean disabled = false;

    /** Handles clicks on the ring while no label is shown. */
    private ActionListener clickListener;

    /**
     * One command per slot index, used by the ring's click listener.
     */
    protected static final ImmutableList<Command> SPRITE_COMMANDS =
            ImmutableList.of(Command.SPRITE_ACTION_1, Command.SPRITE_ACTION_2,
                Command.SPRITE_ACTION_3);
}
