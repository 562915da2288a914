package com.garrotia.projectx.client;

import com.garrotia.projectx.util.ProjectXContext;

final class LoadoutPanelClosure26 extends LoadoutPanel.SpriteSlot
{
  private int index;
  private LoadoutPanel.SpritePanel group;

  LoadoutPanelClosure26 (final LoadoutPanel.SpritePanel group, final ProjectXContext ctx,
                         final LoadoutPanel panel, final int index)
  {
    super(ctx);
    this.group = group;
    this.index = index;
  }

  @Override public void useSlot ()
  {
    // The index is set before the panel is shown, so it displays the right skill.
    this.group._skillPanel.setSkillIndex(this.index);
    this.group.setScrollContent(this.group._skillPanel, true);
    // Indexes 0 to 2 map to the three skill tabs. Any other index changes the content but selects
    // no tab.
    switch (this.index) {
      case 0:
        this.group.selectTab(LoadoutPanel.SpriteTab.SKILL_1);
        break;
      case 1:
        this.group.selectTab(LoadoutPanel.SpriteTab.SKILL_2);
        break;
      case 2:
        this.group.selectTab(LoadoutPanel.SpriteTab.SKILL_3);
        break;
    }
  }
}
