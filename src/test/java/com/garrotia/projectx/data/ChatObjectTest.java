package com.garrotia.projectx.data;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A chat instance's identifier decodes back to its chat type.
 */
public class ChatObjectTest
{
    @Test
    public void identifierDecodesToSpeakType ()
    {
        ChatObject chat = new ChatObject();
        chat.speakType = ChatType.GUILD;
        assertEquals(ChatType.GUILD, ChatType.fromLocalType(chat.a(null)));
    }
}
