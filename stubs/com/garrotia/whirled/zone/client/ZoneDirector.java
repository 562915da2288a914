// Stand-in for the framework's ZoneDirector, written from this project's callers.
package com.garrotia.whirled.zone.client;

public class ZoneDirector extends com.garrotia.presents.client.BasicDirector
{
}
