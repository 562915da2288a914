package com.garrotia.projectx.item.client;

import com.samskivert.util.Interval;
import com.garrotia.miso.client.ResolutionView;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.sprites.ui.SpriteService;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A {@link LockboxOpenDialog} that shows the sprite obtained from the lockbox.
 */
public final class LockboxPanel extends LockboxOpenDialog
{
    public LockboxPanel (ProjectXContext ctx, ItemConfig.Lockbox lockbox)
    {
        super(ctx, lockbox);
    }

    /**
     * Records the obtained sprite and starts the opening animation.
     */
    public void showSprite (BattleSprite sprite)
    {
        // The sprite must be stored before the timer expires, because the timer checks it to
        // choose success over failure.
        _sprite = sprite;

        // finish the display once the animation has played
        Interval silencer = new LockboxPanelTimer(this, _ctx.getClient().getRunQueue());
        // The timer fires 7666 ms from now.
        silencer.schedule(7666);

        // show the second model and start its open animation
        lockboxView.getConfigModels()[1].setVisible(true);

        // The stone animator must have at least two config models.
        lockboxView.getConfigModels()[1].startAnimation("open");
    }

    @Override
    protected void showSuccess ()
    {
        super.showSuccess();

        // This relies on _sprite being set, which the timer guarantees before calling showSuccess.
        iconSlot = ResolutionView.a_2.a(_ctx, iconSlot, _sprite.getIcon(_ctx, 75));
        Spacer spriteIcon = new Spacer(_ctx);

        spriteIcon.setTooltip(ArsenalPanel.createSpriteTooltip(_ctx, _sprite,
                        _ctx.getPlayerObject().color, iconSlot));
        spriteIcon.setStyleConfigs(iconSlotAlt.getStyleConfigs());
        iconSlotAlt.getParent().replace(iconSlotAlt, spriteIcon);
        // Keep the new icon so that a later call replaces it rather than the detached placeholder.
        iconSlotAlt = spriteIcon;

        // The equip request is sent only when the rules allow equipping, and its result is
        // reported through the "sprites" chat listener.
        if (ItemRules.canEquipAny(_ctx)) {
            _ctx.getClient().getService(SpriteService.class)
                .equip(_sprite.getId(), new ChatEntryListener(_ctx, "sprites"));
        }
    }

    protected BattleSprite _sprite;
}
