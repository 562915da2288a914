/*
 * Opens the character options popup menu whenever an action fires. The panel supplies the context
 * and window the menu is built from, and the anchor component fixes where the menu appears.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.PopupMenu;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

final class CharacterOptionsListener implements ActionListener
{
  private LoadoutPanel panel;
  private Component anchor;

  CharacterOptionsListener (final LoadoutPanel panel, final Component anchor)
  {
    this.panel = panel;
    this.anchor = anchor;
  }

  @Override public void actionPerformed (final ActionEvent action)
  {
    final PopupMenu popupMenu = PlayerContextMenu.create(
        this.panel._ctx, this.panel.getWindow()).addCharacterOptions();
    // The menu is placed at the anchor's absolute coordinates, so it follows the anchor wherever
    // the layout puts it.
    popupMenu.popup(
        this.anchor.getAbsoluteX(), this.anchor.getAbsoluteY(), false);
  }
}
