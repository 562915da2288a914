/*
 * Commits a skill panel's pending upgrades. It disables the cancel and confirm buttons and every
 * skill bar, then sends the skill index and the pending counts of the first three bars to the
 * sprite service. The supplied callback receives the result.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.client.ConfirmListener;
import com.garrotia.projectx.sprites.ui.SpriteService;

final class SkillConfirmButtonListener implements ActionListener
{
  private LoadoutPanel.SkillPanel skillPanel;
  private final LoadoutPanel panel;
  private ConfirmListener callback;

  SkillConfirmButtonListener (final LoadoutPanel.SkillPanel skillPanel, final LoadoutPanel panel,
                              final ConfirmListener callback)
  {
    this.skillPanel = skillPanel;
    this.panel = panel;
    this.callback = callback;
  }

  public void actionPerformed (final ActionEvent ae)
  {
    // Everything is disabled before the request so the pending counts cannot change or be sent
    // twice while the call is in flight.
    this.skillPanel._btnCancel.setEnabled(false);
    this.skillPanel._btnConfirm.setEnabled(false);
    for (final LoadoutPanel.SkillBar bar : this.skillPanel._skillBars) {
      bar.disable();
    }
    // Bars 0, 1 and 2 are read by index, so the panel needs at least three bars or this throws
    // ArrayIndexOutOfBoundsException. Any further bars are disabled but not sent.
    this.panel._ctx.getClient().requireService(SpriteService.class).updateStats(
        this.panel._sprite.getId(),
        this.skillPanel._skillIndex,
        this.skillPanel._skillBars[0].getPendingUpgrades(),
        this.skillPanel._skillBars[1].getPendingUpgrades(),
        this.skillPanel._skillBars[2].getPendingUpgrades(),
        this.callback);
  }
}
