// Stand-in for the framework's c_2, written from this project's callers.
package com.garrotia.crowd.chat.data;

public interface c_2
{
}
