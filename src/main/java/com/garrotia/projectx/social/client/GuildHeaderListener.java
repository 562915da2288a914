/*
 * Opens the guild context menu at the spot where a guild header is clicked, using the context and
 * window of that header's panel.
 */
package com.garrotia.projectx.social.client;

import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.projectx.client.ContextMenus;

/**
 * Pops up the guild menu where the guild header is clicked.
 */
final class GuildHeaderListener extends MouseAdapter {
    GuildHeaderListener (SocialPanel.GuildHeader header) {
        _header = header;
    }

    @Override
    public final void mouseClicked (MouseEvent event) {
        popupGuildMenu(event);
    }

    private void popupGuildMenu (MouseEvent event) {
        ContextMenus.get(_header.panel._ctx,
                _header.panel.getWindow()).getGuildMenu().popup(
                        event.getX(), event.getY(), true);
    }

    /**
     * Set once by the constructor; the popup reads its panel on every click.
     */
    private SocialPanel.GuildHeader _header;
}
