// Stand-in for the framework's k, written from this project's callers.
package com.garrotia.crowd.chat.client;

public class k extends MuteDirector
{
}
