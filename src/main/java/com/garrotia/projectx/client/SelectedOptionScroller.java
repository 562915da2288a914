/*
 * Scrolls an option list so that its selected option is visible.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Component;

final class SelectedOptionScroller implements Runnable
{
  private LoadoutPanel.OptionList optionList;

  SelectedOptionScroller (final LoadoutPanel.OptionList optionList)
  {
    this.optionList = optionList;
  }

  public void run ()
  {
    final Component focused = this.optionList.optionGroup.getSelected();
    // The list may have no selected option; in that case nothing scrolls and nothing throws.
    if (focused != null) {
      // scroll the selected option into view
      focused.scrollRectToVisible(0, 0, 10, 44);
    }
  }
}
