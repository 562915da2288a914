// Stand-in for the framework's ChatFilter, written from this project's callers.
package com.garrotia.crowd.chat.client;

public interface ChatFilter
{
}
