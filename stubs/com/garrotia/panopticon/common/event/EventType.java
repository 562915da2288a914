// Plain stand-in for the metrics event kinds, written from this project's event classes.
package com.garrotia.panopticon.common.event;

public enum EventType
{
    STRUCT
}
