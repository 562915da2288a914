package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.event.MouseAdapter;

/**
 * Performs the notice action when the section notice label is clicked.
 */
final class NoticeClickListener extends MouseAdapter
{
    NoticeClickListener (LoadoutPanel.SectionPanel panel, LoadoutPanel loadoutPanel)
    {
        _panel = panel;
    }

    @Override // documentation inherited
    public final void mouseClicked (MouseEvent event)
    {
        // Clicks do nothing when the section has no notice action set.
        if (_panel._noticeAction != null) {
            _panel._ctx.getApp().getRunQueue().postRunnable(_panel._noticeAction);
        }
    }

    private LoadoutPanel.SectionPanel _panel;
}
