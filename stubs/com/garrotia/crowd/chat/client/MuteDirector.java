// Stand-in for the framework's MuteDirector, written from this project's callers.
package com.garrotia.crowd.chat.client;

public class MuteDirector extends com.garrotia.presents.client.BasicDirector
{
}
