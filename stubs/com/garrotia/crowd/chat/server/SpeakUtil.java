// Stand-in for the helpers that deliver chat on a distributed object, written from this
// project's callers: a message is posted to the object's listeners as a chat message event.
package com.garrotia.crowd.chat.server;

import com.garrotia.crowd.chat.data.ChatMessage;
import com.garrotia.crowd.chat.data.SystemMessage;
import com.garrotia.crowd.chat.data.UserMessage;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.util.Name;

public class SpeakUtil
{
    /** The name of the message event that carries chat. */
    public static final String CHAT_NOTIFICATION = "chat";

    public static void sendSpeak (DObject speakObj, Name speaker, String bundle, String message,
        byte mode)
    {
        sendMessage(speakObj, new UserMessage(speaker, bundle, message, mode));
    }

    public static void sendInfo (DObject speakObj, String bundle, String message)
    {
        sendMessage(speakObj, new SystemMessage(message, bundle, SystemMessage.INFO));
    }

    public static void sendFeedback (DObject speakObj, String bundle, String message)
    {
        sendMessage(speakObj, new SystemMessage(message, bundle, SystemMessage.FEEDBACK));
    }

    public static void sendAttention (DObject speakObj, String bundle, String message)
    {
        sendMessage(speakObj, new SystemMessage(message, bundle, SystemMessage.ATTENTION));
    }

    public static void sendMessage (DObject speakObj, ChatMessage msg)
    {
        if (speakObj != null) {
            speakObj.postMessage(CHAT_NOTIFICATION, msg);
        }
    }
}
