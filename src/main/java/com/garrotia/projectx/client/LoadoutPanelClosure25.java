package com.garrotia.projectx.client;

import com.garrotia.projectx.util.ProjectXContext;

final class LoadoutPanelClosure25 extends LoadoutPanel.SpriteSlot
{
  private LoadoutPanel.SpritePanel group;
  private final LoadoutPanel panel;

  LoadoutPanelClosure25 (final LoadoutPanel.SpritePanel group, final ProjectXContext ctx,
                         final LoadoutPanel panel)
  {
    super(ctx);
    this.group = group;
    this.panel = panel;
  }

  @Override public void useSlot ()
  {
    // Also requires a perk slot, so sprites without one never open the perk list.
    if (this.panel._sprite != null && this.panel._sprite.hasPerks()) {
      this.group.setScrollContent(this.group._perkPanel, true);
      this.group._perkPanel.scheduleRefresh();
      this.group.selectTab(LoadoutPanel.SpriteTab.PERK);
    }
  }
}
