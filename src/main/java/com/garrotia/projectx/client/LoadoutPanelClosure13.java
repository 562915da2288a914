package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

final class LoadoutPanelClosure13 implements ActionListener
{
  private LoadoutPanel.SpriteSlot target;

  LoadoutPanelClosure13 (final LoadoutPanel.SpriteSlot target)
  {
    this.target = target;
  }

  @Override public void actionPerformed (final ActionEvent ae)
  {
    // Delegates to the slot, so each SpriteSlot subclass decides what a click does.
    this.target.useSlot();
  }
}
