// Stand-in for the framework's ChatDirector, written from this project's callers.
package com.garrotia.crowd.chat.client;

public class ChatDirector extends com.garrotia.presents.client.BasicDirector
{
}
