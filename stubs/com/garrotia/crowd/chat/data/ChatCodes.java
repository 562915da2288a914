// Stand-in for the chat constants, written from this project's callers.
package com.garrotia.crowd.chat.data;

import com.garrotia.presents.data.InvocationCodes;
import com.garrotia.presents.data.Permission;

public interface ChatCodes extends InvocationCodes
{
    /** The message bundle of the chat messages. */
    String CHAT_MSGS = "chat";

    /** The speaking modes. */
    byte DEFAULT_MODE = 0, THINK_MODE = 1, EMOTE_MODE = 2, SHOUT_MODE = 3, BROADCAST_MODE = 4;

    /** The translation keys of the modes, indexed by mode. */
    String[] XLATE_MODES = { "default", "think", "emote", "shout", "broadcast" };

    /** The permission to chat. */
    Permission CHAT_ACCESS = new Permission();

    /** The permission to broadcast. */
    Permission BROADCAST_ACCESS = new Permission();
}
