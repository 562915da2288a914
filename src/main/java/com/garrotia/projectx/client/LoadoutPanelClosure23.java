package com.garrotia.projectx.client;

import com.garrotia.projectx.util.ProjectXContext;

final class LoadoutPanelClosure23 extends LoadoutPanel.SpriteSlot
{
  private LoadoutPanel.SpritePanel group;
  private final LoadoutPanel panel;

  LoadoutPanelClosure23 (final LoadoutPanel.SpritePanel group, final ProjectXContext ctx,
                         final LoadoutPanel panel)
  {
    super(ctx);
    this.group = group;
    this.panel = panel;
  }

  @Override public void useSlot ()
  {
    // Does nothing until a sprite is loaded. Otherwise it opens the hunger panel and selects the
    // FEED tab.
    if (this.panel._sprite != null) {
      this.group.setScrollContent(this.group._feedPanel, true);
      this.group.selectTab(LoadoutPanel.SpriteTab.FEED);
    }
  }
}
