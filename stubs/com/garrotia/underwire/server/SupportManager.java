// Plain stand-in for the support ticket service, written from this project's callers: no
// support service is reached.
package com.garrotia.underwire.server;

public class SupportManager
{
    public void init ()
    {
    }
}
