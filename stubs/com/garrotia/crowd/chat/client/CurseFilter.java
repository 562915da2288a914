// Stand-in for the framework's CurseFilter, written from this project's callers.
package com.garrotia.crowd.chat.client;

public class CurseFilter implements ChatFilter
{
}
