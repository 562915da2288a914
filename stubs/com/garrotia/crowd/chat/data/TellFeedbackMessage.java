// Stand-in for the echo a user sees of a tell they sent, written from this project's callers.
package com.garrotia.crowd.chat.data;

import com.garrotia.util.Name;

public class TellFeedbackMessage extends UserMessage
{
    public TellFeedbackMessage (Name target, String message)
    {
        super(target, null, message, ChatCodes.DEFAULT_MODE);
    }
}
