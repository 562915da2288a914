package com.garrotia.projectx.pvp.server;

import com.garrotia.panopticon.common.event.EventType;
import com.garrotia.panopticon.common.event.annotations.Event;
import com.garrotia.panopticon.common.event.annotations.Index;
import com.garrotia.projectx.pvp.data.PvpKey;
import com.garrotia.projectx.server.ProjectXEvent;

@Event(name="projectx.pvp.Signup", type=EventType.STRUCT)
public class PvpEvent$Signup extends ProjectXEvent.PlayerEvent
{
    @Index
    public final String key;

    /**
     * The key is stored by its enum name, so a null key throws before the event is built.
     */
    public PvpEvent$Signup (int playerId, PvpKey key) {
        super(playerId);
        this.key = key.name();
    }
}
