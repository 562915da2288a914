// Stand-in for the framework's ChatDisplay (something that shows chat messages), written from
// this project's callers.
package com.garrotia.crowd.chat.client;

import com.garrotia.crowd.chat.data.ChatMessage;

public interface ChatDisplay
{
    /** Shows the message; true if it was shown. */
    boolean displayMessage (ChatMessage msg, boolean alreadyDisplayed);
}
