/*
 * A loadout slot that, when the loadout panel has a sprite, shows the sprite panel's feed view and
 * selects the feed tab. With no sprite, using it does nothing.
 */
package com.garrotia.projectx.client;

import com.garrotia.projectx.util.ProjectXContext;

final class FeedSpriteSlot extends LoadoutPanel.SpriteSlot
{
  private LoadoutPanel.SpritePanel spritePanel;
  private final LoadoutPanel panel;

  FeedSpriteSlot (final LoadoutPanel.SpritePanel spritePanel, final ProjectXContext ctx,
                  final LoadoutPanel panel)
  {
    super(ctx);
    this.spritePanel = spritePanel;
    this.panel = panel;
  }

  @Override public void useSlot ()
  {
    if (this.panel._sprite != null) {
      this.spritePanel.setScrollContent(this.spritePanel._feedPanel, true);
      this.spritePanel.selectTab(LoadoutPanel.SpriteTab.FEED);
    }
  }
}
