package com.garrotia.projectx.data;

import com.garrotia.crowd.chat.data.SpeakMarshaller;
import com.garrotia.crowd.chat.data.UserMessage;
import com.garrotia.crowd.chat.data.c_2;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.OidList;

/**
 * Contains the distributed state of a chat instance.
 */
public class ChatObject extends DObject
    implements c_2
{
    /** The service used to speak on this chat instance. */
    public SpeakMarshaller speakService;

    /** The oids of the occupants of this chat instance. */
    public OidList occupants = new OidList();

    /** The chat type assigned to the instance. */
    public ChatType speakType;

    // documentation inherited from c_2
    public final String a (UserMessage message)
    {
        // Throws NullPointerException if speakType has not been set; the message argument is
        // ignored.
        return speakType.toString();
    }
}
