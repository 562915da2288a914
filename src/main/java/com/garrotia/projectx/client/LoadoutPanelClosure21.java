package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.client.ConfirmListener;
import com.garrotia.projectx.sprites.ui.SpriteService;

final class LoadoutPanelClosure21 implements ActionListener
{
  private LoadoutPanel.SkillPanel group;
  private ConfirmListener callback;

  LoadoutPanelClosure21 (final LoadoutPanel.SkillPanel group, final LoadoutPanel panel,
                         final ConfirmListener callback)
  {
    this.group = group;
    this.callback = callback;
  }

  public void actionPerformed (final ActionEvent ae)
  {
    // Both buttons and every bar are disabled first, so the pending counts cannot change while the
    // request is in flight.
    this.group.cancelButton.setEnabled(false);
    this.group.confirmButton.setEnabled(false);
    for (final LoadoutPanel.SkillBar bar : this.group.skillBars) {
      bar.disable();
    }
    // Assumes exactly three skill bars. Bars 0 to 2 supply the three pending-upgrade counts for
    // the selected skill index.
    this.group.panel.context.getClient().requireService(SpriteService.class).updateStats(
        this.group.panel._sprite.getId(),
        this.group.skillIndex,
        this.group.skillBars[0].getPendingUpgrades(),
        this.group.skillBars[1].getPendingUpgrades(),
        this.group.skillBars[2].getPendingUpgrades(),
        this.callback);
  }
}
