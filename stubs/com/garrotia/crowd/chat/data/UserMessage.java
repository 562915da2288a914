// Stand-in for chat spoken by a user, written from this project's callers.
package com.garrotia.crowd.chat.data;

import com.garrotia.util.Name;

public class UserMessage extends ChatMessage
{
    /** Who spoke. */
    public Name speaker;

    /** The speaking mode (see ChatCodes). */
    public byte mode;

    public UserMessage (Name speaker, String bundle, String message, byte mode)
    {
        super(message, bundle);
        this.speaker = speaker;
        this.mode = mode;
    }

    /** The name shown for the speaker. */
    public Name getSpeakerDisplayName ()
    {
        return speaker;
    }

    /** The translation key of the message's format, by mode. */
    public String getFormat ()
    {
        return "m.speak_" + ChatCodes.XLATE_MODES[mode];
    }
}
