package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.client.ConfirmListener;
import com.garrotia.projectx.sprites.ui.SpriteService;

final class LoadoutPanelClosure21 implements ActionListener
{
  private LoadoutPanel.SkillPanel group;
  private final LoadoutPanel panel;
  private ConfirmListener callback;

  LoadoutPanelClosure21 (final LoadoutPanel.SkillPanel group, final LoadoutPanel panel,
                         final ConfirmListener callback)
  {
    this.group = group;
    this.panel = panel;
    this.callback = callback;
  }

  public void actionPerformed (final ActionEvent ae)
  {
    // Both buttons and every bar are disabled first, so the pending counts cannot change while the
    // request is in flight.
    this.group._btnCancel.setEnabled(false);
    this.group._btnConfirm.setEnabled(false);
    for (final LoadoutPanel.SkillBar bar : this.group._skillBars) {
      bar.disable();
    }
    // Assumes exactly three skill bars. Bars 0 to 2 supply the three pending-upgrade counts for
    // the selected skill index.
    this.panel._ctx.getClient().requireService(SpriteService.class).updateStats(
        this.panel._sprite.getId(),
        this.group._skillIndex,
        this.group._skillBars[0].getPendingUpgrades(),
        this.group._skillBars[1].getPendingUpgrades(),
        this.group._skillBars[2].getPendingUpgrades(),
        this.callback);
  }
}
