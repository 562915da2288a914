// Stand-in for the framework's CrowdContext, written from this project's callers.
package com.garrotia.crowd.util;

public interface CrowdContext extends com.garrotia.presents.util.PresentsContext
{
}
