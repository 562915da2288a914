// Short name callers use for the speak service (see SpeakService).
package com.garrotia.crowd.chat.client;

public interface m extends SpeakService
{
}
