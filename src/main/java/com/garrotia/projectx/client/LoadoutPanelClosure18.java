package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

final class LoadoutPanelClosure18 implements ActionListener
{
  private LoadoutPanel.SkillBar group;

  LoadoutPanelClosure18 (final LoadoutPanel.SkillBar group, final LoadoutPanel panel)
  {
    this.group = group;
  }

  public void actionPerformed (final ActionEvent ae)
  {
    // Only counts the upgrade locally. Nothing reaches the server until confirm sends the pending
    // totals.
    ++this.group._pendingUpgrades;
    this.group._skillPanel.updateSkillBars();
  }
}
