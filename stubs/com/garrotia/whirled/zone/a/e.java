// Stand-in for the framework's e, written from this project's callers.
package com.garrotia.whirled.zone.a;

public class e implements com.garrotia.whirled.zone.client.ZoneObserver
{
}
