/*
 * Opens the party context menu at the spot where a party header is clicked, finding the menus
 * through the context and window of the header's panel.
 */
package com.garrotia.projectx.social.client;

import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.projectx.client.ContextMenus;

/**
 * Pops up the party menu where the party header is clicked.
 */
final class PartyHeaderListener extends MouseAdapter {
    PartyHeaderListener (SocialPanel.PartyHeader header) {
        _header = header;
    }

    @Override
    public final void mouseClicked (MouseEvent event) {
        // Menus are looked up anew on each click.
        ContextMenus.get(_header.panel._ctx,
                _header.panel.getWindow()).getPartyMenu().popup(
                        event.getX(), event.getY(), true);
    }

    private SocialPanel.PartyHeader _header;
}
