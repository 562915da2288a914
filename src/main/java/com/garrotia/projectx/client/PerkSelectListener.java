/*
 * Turns a click on a perk radio button into an addPerk request for the panel's current sprite. The
 * panel's shared client listener receives the result.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.RadioButton;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.sprites.data.SpritePerk;
import com.garrotia.projectx.sprites.ui.SpriteService;

/**
 * Update perk callback.
 */
final class PerkSelectListener implements ActionListener
{
  private LoadoutPanel.PerkList perkList;
  private final LoadoutPanel panel;

  PerkSelectListener (final LoadoutPanel.PerkList perkList, final LoadoutPanel panel)
  {
    this.perkList = perkList;
    this.panel = panel;
  }

  public void actionPerformed (final ActionEvent ae)
  {
    // The event carries the radio button, and the perk is that button's own argument. The whole
    // perk object is sent, not just an id.
    final RadioButton radio = (RadioButton)ae.getArgument();
    final SpritePerk perk = (SpritePerk)radio.getArgument();
    this.panel._ctx.getClient().requireService(SpriteService.class).addPerk(
        this.panel._sprite.getId(), perk, this.panel.clientListener);
  }
}
