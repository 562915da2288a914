package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.projectx.sprites.ui.SpriteService;

/**
 * Sends the item chosen in the feed row to the sprite service.
 */
final class LoadoutPanelClosure10 implements ActionListener
{
  private LoadoutPanel.HungerPanel row;
  private final LoadoutPanel panel;
  private F sessionListener;
  private D callback;

  LoadoutPanelClosure10 (final LoadoutPanel.HungerPanel row, final LoadoutPanel panel,
                         final F sessionListener, final D callback)
  {
    this.row = row;
    this.panel = panel;
    this.sessionListener = sessionListener;
    this.callback = callback;
  }

  /**
   * Disables the button and marks the slot busy before the request, so a second click cannot send
   * the same item twice while the first is pending.
   */
  public void actionPerformed(final ActionEvent action)
  {
    this.row._feedButton.setEnabled(false);
    this.row._feedSlot.setLocked(true);

    // The event argument must be a Long item id. A missing argument fails at the unboxing below.
    final Long itemId = (Long)action.getArgument();

    // A row in level-up mode that is not hungry sends the item through setLocked. Every other
    // state sends it through unlock.
    if (this.row._levelUpMode && !this.row._feeding) {
      this.panel._ctx.getClient().requireService(SpriteService.class).setLocked(
          this.panel._sprite.getId(), itemId.longValue(), false, this.sessionListener);
    } else {
      this.panel._ctx.getClient().requireService(SpriteService.class).unlock(
          itemId, this.panel._sprite.getId(), this.callback);
    }
  }

}
