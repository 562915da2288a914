/*
 * A loadout slot that opens the perk view. Only when the loadout panel has a sprite with perks
 * does it show the perk panel, schedule its refresh and select the perk tab.
 */
package com.garrotia.projectx.client;

import com.garrotia.projectx.util.ProjectXContext;

final class PerkSpriteSlot extends LoadoutPanel.SpriteSlot
{
  private LoadoutPanel.SpritePanel spritePanel;
  private final LoadoutPanel panel;

  PerkSpriteSlot (final LoadoutPanel.SpritePanel spritePanel, final ProjectXContext ctx,
                  final LoadoutPanel panel)
  {
    super(ctx);
    this.spritePanel = spritePanel;
    this.panel = panel;
  }

  @Override public void useSlot ()
  {
    // The null check comes first, so hasPerks is never called on a missing sprite.
    if (this.panel._sprite != null && this.panel._sprite.hasPerks()) {
      this.spritePanel.setScrollContent(this.spritePanel._perkPanel, true);
      this.spritePanel._perkPanel.scheduleRefresh();
      this.spritePanel.selectTab(LoadoutPanel.SpriteTab.PERK);
    }
  }
}
