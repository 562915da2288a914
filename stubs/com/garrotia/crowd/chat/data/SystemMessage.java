// Stand-in for a chat message from the system, written from this project's callers.
package com.garrotia.crowd.chat.data;

public class SystemMessage extends ChatMessage
{
    /** The attention levels. */
    public static final byte INFO = 0, FEEDBACK = 1, ATTENTION = 2;

    /** How strongly the message is shown. */
    public byte attentionLevel;

    public SystemMessage (String message, String bundle, byte attentionLevel)
    {
        super(message, bundle);
        this.attentionLevel = attentionLevel;
    }
}
