// Stand-in for the framework's b_2, written from this project's callers.
package com.garrotia.presents.b;

public interface b_2 extends com.garrotia.crowd.util.CrowdContext
{
}
