/*
 * Adds one pending upgrade to its skill bar on each click and has the bar's skill panel update all
 * of its bars. No service request is made here.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

final class SkillUpgradeButtonListener implements ActionListener
{
  private LoadoutPanel.SkillBar bar;

  SkillUpgradeButtonListener (final LoadoutPanel.SkillBar bar, final LoadoutPanel panel)
  {
    this.bar = bar;
  }

  public void actionPerformed (final ActionEvent ae)
  {
    ++this.bar._pendingUpgrades;
    this.bar._skillPanel.updateSkillBars();
  }
}
