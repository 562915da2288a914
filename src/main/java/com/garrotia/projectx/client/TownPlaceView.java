/*
 * Keeps the PlayerPlaceView avatar in step with the player: equipment element updates, and changes
 * to status, color, eye, height or flags, call refreshAvatar on the view. The view is created here
 * and stored in aXs. The "town" key calls returnToLast on the KnightService from the client's aR,
 * and the mouse is reported as locked.
 */
package com.garrotia.projectx.client;

import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.ElementUpdateListener;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.projectx.util.ProjectXContext;

public final class TownPlaceView extends SceneController
    implements ElementUpdateListener
{
    // documentation inherited from interface ElementUpdateListener
    public final void elementUpdated (ElementUpdatedEvent event)
    {
        if ("equipment".equals(event.getName())) {
            refreshEquipment();
        }
    }

    @Override
    public final void attributeChanged (AttributeChangedEvent event)
    {
        // The superclass runs first, so its own handling of every attribute still happens.
        super.attributeChanged(event);

        String name = event.getName();
        // Status matters because updateAnimation forces activity 6 while the player's status is 1.
        if ("status".equals(name) ||
            "color".equals(name) ||
            "eye".equals(name) ||
            "height".equals(name) ||
            "flags".equals(name)) {
            refreshEquipment();
        }
    }

    @Override
    public final boolean a (Object source, String key, Object args)
    {
        if ("town".equals(key)) {
            _ctx.getClient().aR(KnightService.class).returnToLast();
            return true;
        }
        return super.a(source, key, args);
    }

    @Override
    protected final com.garrotia.crowd.client.A a (com.garrotia.presents.b.b_2 ctx)
    {
        return aXs = new PlayerPlaceView((ProjectXContext)ctx, this);
    }

    @Override
    protected final boolean isMouseLocked ()
    {
        return true;
    }

    /**
     * The cast relies on aXs holding the PlayerPlaceView made by the factory override above.
     */
    private void refreshEquipment ()
    {
        ((PlayerPlaceView) aXs).refreshAvatar();
    }
}
