// Stand-in for the framework's message bundle, written from this project's callers; the body is
// in N (see there), which callers also use as the bundle type.
package com.garrotia.util;

public class MessageBundle extends N
{
}
