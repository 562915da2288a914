// Stand-in for the framework's WhirledContext, written from this project's callers.
package com.garrotia.whirled.util;

public interface WhirledContext extends com.garrotia.crowd.util.CrowdContext
{
}
