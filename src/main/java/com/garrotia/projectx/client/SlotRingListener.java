/*
 * Forwards every action event to the target sprite slot's useSlot, ignoring the event's contents.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

final class SlotRingListener implements ActionListener
{
  private LoadoutPanel.SpriteSlot target;

  SlotRingListener (final LoadoutPanel.SpriteSlot target)
  {
    this.target = target;
  }

  @Override public void actionPerformed (final ActionEvent ae)
  {
    this.target.useSlot();
  }
}
