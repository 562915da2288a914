/*
 * Handles the result of a skill stat update. Success is ignored. On failure, the panel's skills
 * are refreshed and the failure cause is shown in its status label.
 */
package com.garrotia.projectx.client;

import com.garrotia.presents.client.ConfirmListener;

final class SkillUpdateResultListener implements ConfirmListener
{
  private LoadoutPanel.SkillPanel skillPanel;

  /**
   * The panel argument is not kept.
   */
  SkillUpdateResultListener (final LoadoutPanel.SkillPanel skillPanel, final LoadoutPanel panel)
  {
    this.skillPanel = skillPanel;
  }

  @Override public void requestProcessed ()
  {
  }
  @Override public void requestFailed (final String cause)
  {
    this.skillPanel.refreshSkills();
    this.skillPanel._statusLabel.setVisible(true);
    this.skillPanel._statusLabel.setStatus("projectx", cause, true);
  }
}
