/*
 * A loadout slot for one of the sprite's attack skills. Using it points the shared skill panel at
 * this slot's index, shows that panel in the sprite panel's scroll area and selects the matching
 * skill tab.
 */
package com.garrotia.projectx.client;

import com.garrotia.projectx.util.ProjectXContext;

final class AttackSpriteSlot extends LoadoutPanel.SpriteSlot
{
  private int index;
  private LoadoutPanel.SpritePanel spritePanel;

  AttackSpriteSlot (final LoadoutPanel.SpritePanel spritePanel, final ProjectXContext ctx,
                    final LoadoutPanel panel, final int index)
  {
    super(ctx);
    this.spritePanel = spritePanel;
    this.index = index;
  }

  @Override public void useSlot ()
  {
    this.spritePanel._skillPanel.setSkillIndex(this.index);
    this.spritePanel.setScrollContent(this.spritePanel._skillPanel, true);
    // Indexes 0, 1 and 2 select SKILL_1, SKILL_2 and SKILL_3. Any other index still shows the
    // skill panel but leaves the selected tab unchanged.
    switch (this.index) {
      case 0:
        this.spritePanel.selectTab(LoadoutPanel.SpriteTab.SKILL_1);
        break;
      case 1:
        this.spritePanel.selectTab(LoadoutPanel.SpriteTab.SKILL_2);
        break;
      case 2:
        this.spritePanel.selectTab(LoadoutPanel.SpriteTab.SKILL_3);
        break;
    }
  }
}
