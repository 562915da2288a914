package com.garrotia.projectx.town.server;

import com.garrotia.panopticon.common.event.EventType;
import com.garrotia.panopticon.common.event.annotations.Event;
import com.garrotia.panopticon.common.event.annotations.Index;
import com.garrotia.projectx.server.ProjectXEvent;

import java.util.List;

/**
 * An event logged when a rotating gate is activated.
 */
@Event(name="projectx.town.GateActivated", type=EventType.STRUCT)
public class TownEvent$GateActivated extends ProjectXEvent
{
    /** The id of the gate. */
    @Index public final int gateId;

    /** The name of the gate. */
    public final String name;

    /** The gate's floors. */
    public final List<List<String>> floors;

    /**
     * Creates a new event record with the gate information.
     */
    public TownEvent$GateActivated (int gateId, String name, List<List<String>> floors)
    {
        this.gateId = gateId;
        this.name = name;
        // The floors list is stored as passed, not copied, so later changes by the caller show up
        // in the event.
        this.floors = floors;
    }
}
