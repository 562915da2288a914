/*
 * Listens on a skill panel's cancel button and, on each action, resets that panel's skill bars.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

final class SkillCancelButtonListener implements ActionListener
{
  /**
   * Set by the constructor; the panel whose bars are reset.
   */
  private LoadoutPanel.SkillPanel skillPanel;

  SkillCancelButtonListener (final LoadoutPanel.SkillPanel skillPanel, final LoadoutPanel panel)
  {
    this.skillPanel = skillPanel;
  }

  public void actionPerformed (final ActionEvent ae)
  {
    this.skillPanel.resetSkillBars();
  }
}
