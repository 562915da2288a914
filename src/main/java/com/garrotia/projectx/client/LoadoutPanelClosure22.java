package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.sprites.ui.SkillWindow;

final class LoadoutPanelClosure22 implements ActionListener
{
  private LoadoutPanel.SkillPanel group;
  private final LoadoutPanel panel;

  LoadoutPanelClosure22 (final LoadoutPanel.SkillPanel group, final LoadoutPanel panel)
  {
    this.group = group;
    this.panel = panel;
  }

  public void actionPerformed (final ActionEvent ae)
  {
    // The window is constructed but never stored, so its constructor must show itself to be seen.
    new SkillWindow(
        this.panel._ctx, this.panel._sprite,
        this.group._skillIndex);
  }
}
