/*
 * Feed slot for the hunger panel that screens every item set on it and keeps the panel in step.
 * setItem rejects what the sprite and current mode can't take, stores the result, then refreshes
 * the description and sets the feed button's argument and enabled state, the status label and the
 * tick listener's item counts. In level-up mode an item must be the sprite's preferred food;
 * otherwise it must be a food craft the sprite can use now. While locked, setItem changes nothing.
 */
package com.garrotia.projectx.client;

import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;

/**
 * Only accepts the currently appropriate hunger items.
 */
final class HungerSlot extends LoadoutPanel.LockableSlot
{
    HungerSlot (LoadoutPanel.HungerPanel panel, LoadoutPanel loadoutPanel)
    {
        loadoutPanel.super();
        _panel = panel;
        _outer = loadoutPanel;
    }

    @Override
    protected final void onExported ()
    {
        // reset the tick listener and clear the feed slot
        _panel._tickListener.updateItemCount(this.item.getItemId(), 0);
        _panel._feedSlot.setItem(null);
    }

    @Override
    public final void setItem (Item item)
    {
        if (_locked) {
            return;
        }
        // reset the tick listener
        if (this.item != null) {
            // Zeroing the old item's count first means a rejected or replaced item never keeps a
            // stale count; the new item is set to 1 further down.
            _panel._tickListener.updateItemCount(this.item.getItemId(), 0);
        }

        // anything but the reset star requires a sprite that can take it
        if (item == null || (!"Food/Special/Reset Star".equals(item.getConfigName()) &&
                (_outer._sprite == null || _outer._sprite.isTransient() ||
                 !ItemRules.canEquip(_outer._ctx, null, -1) ||
                 (_panel._levelUpMode && !_outer._sprite.canReachNextTier(
                     _outer._ctx.getPlayerObject())) ||
                 (!_panel._levelUpMode && _outer._sprite.getDifficultyMultiplier() == 1f)))) {
            // For example, outside level-up mode a sprite with a difficulty multiplier of exactly
            // 1f refuses everything but the reset star.
            item = null;
        }

        // if we're not feeding level items, the item must be a food
        ItemConfig.Craft craft;
        if (!_panel._levelUpMode && item != null &&
                ((craft = item.getConfig(ItemConfig.Craft.class,
                    _outer._ctx.getConfigManager())) == null ||
                 !craft.spriteFoodRole.isFood())) {
            // The reset star also faces this check outside level-up mode.
            item = null;
        }

        // update the state of the feed button
        super.setItem(item);
        _panel.refreshDescription();
        if (this.item != null) {
            _panel._feedButton.setArgument(this.item.getKey());
            _panel._feeding = "Food/Special/Reset Star".equals(this.item.getConfigName());
            if (_panel._levelUpMode && !_panel._feeding) {
                // Level-up items skip the tick count and canUseItem; only the preferred-food test
                // decides the button.
                boolean canUse =
                    _outer._sprite.isPreferredFood(
                        _outer._ctx.getConfigManager(), this.item);
                _panel._feedButton.setEnabled(canUse);
                if (!canUse) {
                    _panel._statusLabel.setStatus("projectx", "e.wrong_level_item", true);
                }
                return;
            }
            _panel._tickListener.updateItemCount(this.item.getItemId(), 1);
            boolean canFeed = _outer._sprite.canUseItem(
                _outer._ctx.getConfigManager(), _outer._ctx.getClient().toServerTime(System.currentTimeMillis()),
                this.item);
            _panel._feedButton.setEnabled(canFeed);
            if (!canFeed) {
                // A refused reset star with zero total power gets the no-points message; any other
                // refusal is reported as lack of appetite.
                if (_panel._feeding && _outer._sprite.getTotalPower() == 0) {
                    _panel._statusLabel.setStatus("projectx", "e.no_points_to_reset", true);
                } else {
                    _panel._statusLabel.setStatus("projectx", "e.not_enough_appetite", true);
                }
            }
        } else {
            _panel._feedButton.setEnabled(false);
            _panel._feedButton.setArgument(null);
        }
    }

    private LoadoutPanel.HungerPanel _panel;
    private final LoadoutPanel _outer;
}
