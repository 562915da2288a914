// A chat type callers implement by its short name only; its members are not called anywhere.
package com.garrotia.crowd.chat.data;

public interface a_2
{
}
