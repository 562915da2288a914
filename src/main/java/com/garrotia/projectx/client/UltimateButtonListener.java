/*
 * Opens a SkillWindow for the panel's current sprite and the skill panel's skill index each time
 * the button fires. The event itself is unused.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.sprites.ui.SkillWindow;

final class UltimateButtonListener implements ActionListener
{
  private LoadoutPanel.SkillPanel skillPanel;
  private final LoadoutPanel panel;

  UltimateButtonListener (final LoadoutPanel.SkillPanel skillPanel, final LoadoutPanel panel)
  {
    this.skillPanel = skillPanel;
    this.panel = panel;
  }

  public void actionPerformed (final ActionEvent ae)
  {
    // A fresh window is constructed on every click, and no reference to it is kept here.
    new SkillWindow(
        this.panel._ctx, this.panel._sprite,
        this.skillPanel._skillIndex);
  }
}
