// Stand-in for the framework's ZoneObserver, written from this project's callers.
package com.garrotia.whirled.zone.client;

public interface ZoneObserver
{
}
