package com.garrotia.projectx.pvp.server;

import com.garrotia.panopticon.common.event.EventType;
import com.garrotia.panopticon.common.event.annotations.Event;
import com.garrotia.panopticon.common.event.annotations.Index;
import com.garrotia.projectx.pvp.data.PvpKey;
import com.garrotia.projectx.server.ProjectXEvent;

import java.util.List;

@Event(name="projectx.pvp.GameEnd", type=EventType.STRUCT)
public class PvpEvent$GameEnd extends ProjectXEvent
{
    @Index
    public final String key;

    public final List<Integer> playerIds;

    /**
     * The key is stored by its enum name, so a null key throws here; the player id list is kept as
     * passed, not copied.
     */
    public PvpEvent$GameEnd (PvpKey key, List<Integer> playerIds) {
        this.key = key.name();
        this.playerIds = playerIds;
    }
}
