package com.garrotia.projectx.client;

import com.garrotia.projectx.util.ProjectXContext;

final class LoadoutPanelClosure24 extends LoadoutPanel.SpriteSlot
{
  private LoadoutPanel.SpritePanel group;
  private final LoadoutPanel panel;

  LoadoutPanelClosure24 (final LoadoutPanel.SpritePanel group, final ProjectXContext ctx,
                         final LoadoutPanel panel)
  {
    super(ctx);
    this.group = group;
    this.panel = panel;
  }

  @Override public void useSlot ()
  {
    // Needs a loaded sprite. The refresh is scheduled so the harness list rebuilds for that sprite
    // before the tab shows.
    if (this.panel._sprite != null) {
      this.group.setScrollContent(this.group._harnessPanel, true);
      this.group._harnessPanel.scheduleRefresh();
      this.group.selectTab(LoadoutPanel.SpriteTab.HARNESS);
    }
  }
}
