// Stand-in for the framework's copyable type, written from this project's callers: copy() puts
// a copy of the object into dest when dest is of its class (else into a new object) and returns
// it; outer is the enclosing instance for inner classes.
package com.garrotia.util;

public interface Copyable
{
    Object copy (Object dest);

    Object copy (Object dest, Object outer);
}
