// A type callers implement by its short name only; its members are not called anywhere.
package com.garrotia.presents.client;

public interface G
{
}
