/*
 * Collapses and expands a loadout section when its toggle button fires an action.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

final class SectionCollapseListener implements ActionListener
{
  private LoadoutPanel.SectionPanel section;

  SectionCollapseListener (final LoadoutPanel.SectionPanel section)
  {
    this.section = section;
  }

  public void actionPerformed (final ActionEvent ae)
  {
    // Both parts follow the toggle's current state: selected hides them, cleared shows them.
    this.section._leftCont
        .setVisible(!this.section._collToggle.isSelected());
    this.section._curChild.setVisible(
        !this.section._collToggle.isSelected());
  }
}
