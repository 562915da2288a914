package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

final class LoadoutPanelClosure19 implements ActionListener
{
  private LoadoutPanel.SkillPanel group;

  LoadoutPanelClosure19 (final LoadoutPanel.SkillPanel group, final LoadoutPanel panel)
  {
    this.group = group;
  }

  public void actionPerformed (final ActionEvent ae)
  {
    // Discards the pending upgrades shown on the bars.
    this.group.resetSkillBars();
  }
}
