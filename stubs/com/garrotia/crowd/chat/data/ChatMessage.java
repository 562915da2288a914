// Stand-in for a chat message, written from this project's callers.
package com.garrotia.crowd.chat.data;

import com.garrotia.io.SimpleStreamableObject;

public abstract class ChatMessage extends SimpleStreamableObject
{
    /** The text, or a translation key in the bundle. */
    public String message;

    /** The bundle the message is translated with, or null. */
    public String bundle;

    /** The local type of chat display the message was delivered on (set on the client). */
    public transient String localtype;

    /** When the message arrived (set on the client). */
    public transient long timestamp;

    public ChatMessage (String message, String bundle)
    {
        this.message = message;
        this.bundle = bundle;
    }

    public void setClientInfo (String message, String localtype)
    {
        this.message = message;
        this.localtype = localtype;
        this.timestamp = System.currentTimeMillis();
    }
}
