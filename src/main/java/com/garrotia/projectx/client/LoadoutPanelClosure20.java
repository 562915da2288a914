package com.garrotia.projectx.client;

import com.garrotia.presents.client.ConfirmListener;

final class LoadoutPanelClosure20 implements ConfirmListener
{
  private LoadoutPanel.SkillPanel group;

  LoadoutPanelClosure20 (final LoadoutPanel.SkillPanel group, final LoadoutPanel panel)
  {
    this.group = group;
  }

  /**
   * Success needs no action here.
   */
  @Override public void requestProcessed ()
  {
  }
  @Override public void requestFailed (final String cause)
  {
    // On failure the skills are refreshed from current data to drop the optimistic pending values,
    // then the cause is shown.
    this.group.refreshSkills();
    this.group._statusLabel.setVisible(true);
    this.group._statusLabel.setStatus("projectx", cause, true);
  }
}
