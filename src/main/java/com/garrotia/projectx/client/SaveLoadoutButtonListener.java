/*
 * Calls LoadoutMenu.showSaveAs with the panel's context whenever the button fires. Nothing from
 * the event is used.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

final class SaveLoadoutButtonListener implements ActionListener
{
  private LoadoutPanel panel;

  SaveLoadoutButtonListener (final LoadoutPanel panel)
  {
    this.panel = panel;
  }

  @Override public void actionPerformed (final ActionEvent action)
  {
    LoadoutMenu.showSaveAs(this.panel._ctx);
  }
}
