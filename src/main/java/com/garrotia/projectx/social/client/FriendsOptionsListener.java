/*
 * Opens the friends options popup menu at the click position when the friends header widget is
 * clicked, taking the context and window from that header's owning SocialPanel.
 */
package com.garrotia.projectx.social.client;

import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.projectx.client.FriendsMenu;
import com.garrotia.projectx.util.ProjectXContext;

final class FriendsOptionsListener extends MouseAdapter
{
    FriendsOptionsListener (SocialPanel.FriendsHeader header)
    {
        super();
        this.header = header;
    }

    @Override
    public void mouseClicked (MouseEvent event)
    {
        ProjectXContext ctx = header.getPanel()._ctx;
        FriendsMenu.create(ctx, header.getPanel().getWindow())
            .getPopup().popup(event.getX(), event.getY(), true);
    }

    /**
     * Header whose panel supplies the context and window on each click.
     */
    private SocialPanel.FriendsHeader header;
}
