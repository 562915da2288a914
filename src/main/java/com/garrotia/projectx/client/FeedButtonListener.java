/*
 * Handles the feed button. It first freezes the feed row, then chooses one of two sprite service
 * calls from the hunger panel's level-up and feeding flags, passing the item id carried by the
 * event. The two listeners supplied at construction receive the results of those calls.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.projectx.sprites.ui.SpriteService;

/**
 * Sends the item chosen in the feed row to the sprite service.
 */
final class FeedButtonListener implements ActionListener
{
  private LoadoutPanel.HungerPanel hungerPanel;
  private final LoadoutPanel panel;
  private F perkListener;
  private D feedListener;

  FeedButtonListener (final LoadoutPanel.HungerPanel hungerPanel, final LoadoutPanel panel,
                      final F perkListener, final D feedListener)
  {
    this.hungerPanel = hungerPanel;
    this.panel = panel;
    this.perkListener = perkListener;
    this.feedListener = feedListener;
  }

  public void actionPerformed(final ActionEvent action)
  {
    // Disabling the button and locking the slot before the request goes out stops a second click
    // or a slot change while the call is pending. Nothing in this method re-enables them.
    this.hungerPanel._feedButton.setEnabled(false);
    this.hungerPanel._feedSlot.setLocked(true);

    // The event argument must be a Long item id, or the cast throws ClassCastException. A null
    // argument fails in the first branch at longValue().
    final Long itemId = (Long)action.getArgument();

    // Only level-up mode while not feeding takes the perk path, which calls setLocked with false
    // and the perk listener. Every other flag combination calls unlock with the feed listener.
    if (this.hungerPanel._levelUpMode && !this.hungerPanel._feeding) {
      this.panel._ctx.getClient().requireService(SpriteService.class).setLocked(
          this.panel._sprite.getId(), itemId.longValue(), false, this.perkListener);
    } else {
      this.panel._ctx.getClient().requireService(SpriteService.class).unlock(
          itemId, this.panel._sprite.getId(), this.feedListener);
    }
  }

}
