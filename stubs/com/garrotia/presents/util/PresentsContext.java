// Stand-in for the framework's PresentsContext, written from this project's callers.
package com.garrotia.presents.util;

public interface PresentsContext
{
}
