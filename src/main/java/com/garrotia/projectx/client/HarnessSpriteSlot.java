/*
 * A loadout slot that, when the loadout panel has a sprite, shows the harness panel, schedules a
 * refresh of it and selects the harness tab. With no sprite, using it changes nothing.
 */
package com.garrotia.projectx.client;

import com.garrotia.projectx.util.ProjectXContext;

final class HarnessSpriteSlot extends LoadoutPanel.SpriteSlot
{
  private LoadoutPanel.SpritePanel spritePanel;
  private final LoadoutPanel panel;

  HarnessSpriteSlot (final LoadoutPanel.SpritePanel spritePanel, final ProjectXContext ctx,
                     final LoadoutPanel panel)
  {
    super(ctx);
    this.spritePanel = spritePanel;
    this.panel = panel;
  }

  @Override public void useSlot ()
  {
    if (this.panel._sprite != null) {
      this.spritePanel.setScrollContent(this.spritePanel._harnessPanel, true);
      this.spritePanel._harnessPanel.scheduleRefresh();
      this.spritePanel.selectTab(LoadoutPanel.SpriteTab.HARNESS);
    }
  }
}
