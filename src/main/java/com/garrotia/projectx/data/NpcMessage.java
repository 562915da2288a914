/*
 * Builds chat messages spoken under an NPC's name, wrapping that name in a Name for the sender.
 */
package com.garrotia.projectx.data;

import com.garrotia.crowd.chat.data.UserMessage;
import com.garrotia.util.Name;

public class NpcMessage extends UserMessage
{
    public NpcMessage (String npcName, String bundle, String message)
    {
        // Mode defaults to zero.
        this(npcName, bundle, message, (byte)0);
    }

    public NpcMessage (String npcName, String bundle, String message, byte mode)
    {
        super(new Name(npcName), bundle, message, mode);
    }

    public NpcMessage ()
    {
        // Empty instance with null sender, bundle and message.
        super(null, null, null, (byte)0);
    }
}
