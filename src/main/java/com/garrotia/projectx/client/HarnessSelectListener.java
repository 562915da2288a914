/*
 * Turns a click on a harness radio button into a sprite service request for the panel's current
 * sprite. The result goes to the panel's shared client listener.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.RadioButton;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.sprites.data.Harness;
import com.garrotia.projectx.sprites.ui.SpriteService;

/**
 * Update harness callback.
 */
final class HarnessSelectListener implements ActionListener
{
  private LoadoutPanel.HarnessList harnessList;
  private final LoadoutPanel panel;

  HarnessSelectListener (final LoadoutPanel.HarnessList harnessList, final LoadoutPanel panel)
  {
    this.harnessList = harnessList;
    this.panel = panel;
  }

  public void actionPerformed (final ActionEvent ae)
  {
    // The event argument is the clicked radio button, and the harness is that button's own
    // argument. Either cast throws ClassCastException if the wiring supplies other types.
    final RadioButton radio = (RadioButton)ae.getArgument();
    final Harness harness = (Harness)radio.getArgument();
    // Only the harness id is sent, together with the current sprite's id.
    this.panel._ctx.getClient().requireService(SpriteService.class).setExpiry(
        this.panel._sprite.getId(), harness.getHarnessId(), this.panel.clientListener);
  }
}
