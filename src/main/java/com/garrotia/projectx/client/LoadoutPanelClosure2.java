package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

final class LoadoutPanelClosure2 implements ActionListener
{
  private LoadoutPanel.SectionPanel group;

  LoadoutPanelClosure2 (final LoadoutPanel.SectionPanel group)
  {
    this.group = group;
  }

  /**
   * Both the left container and the current child follow the toggle, so the section is collapsed
   * exactly while the toggle is selected.
   */
  public void actionPerformed (final ActionEvent ae)
  {
    this.group._leftCont
        .setVisible(!this.group._collToggle.isSelected());
    this.group._curChild.setVisible(
        !this.group._collToggle.isSelected());
  }
}
