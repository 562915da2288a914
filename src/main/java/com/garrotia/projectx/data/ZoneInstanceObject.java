package com.garrotia.projectx.data;

import com.google.common.collect.Sets;
import com.garrotia.crowd.chat.data.SpeakMarshaller;
import com.garrotia.crowd.chat.data.SpeakObject;
import com.garrotia.presents.dobj.DObject;

import java.util.Set;

/**
 * Contains runtime state information for <em>general</em> Project X zones.
 */
public class ZoneInstanceObject extends DObject
    implements SpeakObject
{
    // AUTO-GENERATED: FIELDS START
    /** The field name of the <code>speakService</code> field. */
    public static final String SPEAK_SERVICE = "speakService";
    // AUTO-GENERATED: FIELDS END

    /** The service to which speak requests are sent. */
    public SpeakMarshaller speakService;

    /** Occupants of this instance. */
    public transient Set<PlayerObject> players;

    /**
     * The player set is transient, so it is never streamed; it starts empty on each side.
     */
    public ZoneInstanceObject ()
    {
        // Hash set, so iteration order in applyToListeners is unspecified.
        players = Sets.newHashSet();
    }

    @Override // from SpeakObject
    public void applyToListeners (SpeakObject.ListenerOp op)
    {
        // Listeners are identified by knight name, matching the occupant username used elsewhere.
        for (PlayerObject p : players) {
            op.apply(p.knight);
        }
    }

    // AUTO-GENERATED: METHODS START
    /**
     * Requests that the <code>speakService</code> field be set to the
     * specified value. The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the value change when
     * they received the attribute changed notification.
     */
    public void setSpeakService (SpeakMarshaller value)
    {
        SpeakMarshaller ovalue = this.speakService;
        requestAttributeChange(
            SPEAK_SERVICE, value, ovalue);
        this.speakService = value;
    }
    // AUTO-GENERATED: METHODS END

}
