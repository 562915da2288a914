package com.garrotia.projectx.client;

import com.garrotia.projectx.util.ProjectXContext;

final class LoadoutPanelClosure25 extends LoadoutPanel.SpriteSlot
{
  private LoadoutPanel.SpritePanel group;

  LoadoutPanelClosure25 (final LoadoutPanel.SpritePanel group, final ProjectXContext ctx,
                         final LoadoutPanel panel)
  {
    super(ctx);
    this.group = group;
  }

  @Override public void useSlot ()
  {
    // Also requires a perk slot, so sprites without one never open the perk list.
    if (this.group.panel._sprite != null && this.group.panel._sprite.hasPerkSlot()) {
      this.group.setScrollContent(this.group.perkList, true);
      this.group.perkList.scheduleRefresh();
      this.group.selectTab(LoadoutPanel.SpriteTab.PERK);
    }
  }
}
