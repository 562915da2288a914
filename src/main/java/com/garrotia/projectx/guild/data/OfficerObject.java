package com.garrotia.projectx.guild.data;

import com.garrotia.crowd.chat.data.SpeakMarshaller;
import com.garrotia.presents.dobj.DObject;

/**
 * The object through which a guild's officers chat among themselves.
 */
public class OfficerObject extends DObject
{
    /** The field name of the <code>speakService</code> field. */
    public static final String SPEAK_SERVICE = "speakService";

    /** The officers' chat service. */
    public SpeakMarshaller speakService;

    /** On a server that proxies the object, its oid on the server that hosts it. */
    public transient int remoteOid;

    /**
     * Requests that the <code>speakService</code> field be set to the specified value.
     */
    public void setSpeakService (SpeakMarshaller value)
    {
        SpeakMarshaller ovalue = this.speakService;
        // The old value is read before assignment so the change request carries both the old and
        // the new value.
        requestAttributeChange(SPEAK_SERVICE, value, ovalue);
        // The local field is also set at once, not only through the request.
        this.speakService = value;
    }
}
