// Stand-in for the distributed object of a place, written from this project's callers: its
// occupants, what they know of each other and its speak service.
package com.garrotia.crowd.data;

import com.garrotia.crowd.chat.data.SpeakMarshaller;
import com.garrotia.crowd.chat.data.SpeakObject;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.OidList;
import com.garrotia.util.Name;

public class PlaceObject extends DObject
    implements SpeakObject
{
    /** The field name of the <code>occupants</code> field. */
    public static final String OCCUPANTS = "occupants";

    /** The field name of the <code>occupantInfo</code> field. */
    public static final String OCCUPANT_INFO = "occupantInfo";

    /** The field name of the <code>speakService</code> field. */
    public static final String SPEAK_SERVICE = "speakService";

    /** The oids of the bodies in the place. */
    public OidList occupants = new OidList();

    /** What the occupants know of each other. */
    public DSet<OccupantInfo> occupantInfo = DSet.newDSet();

    /** The service through which occupants speak in the place. */
    public SpeakMarshaller speakService;

    /** The occupant with the given visible name, or null. */
    public OccupantInfo getOccupantInfo (Name username)
    {
        for (OccupantInfo info : occupantInfo) {
            if (info.username != null && info.username.equals(username)) {
                return info;
            }
        }
        return null;
    }

    public void applyToListeners (ListenerOp op)
    {
        for (int ii = 0, nn = occupants.size(); ii < nn; ii++) {
            op.apply(occupants.get(ii));
        }
    }

    public void addToOccupants (int oid)
    {
        occupants.add(oid);
    }

    public void removeFromOccupants (int oid)
    {
        occupants.remove(oid);
    }

    public void addToOccupantInfo (OccupantInfo elem)
    {
        requestEntryAdd(OCCUPANT_INFO, occupantInfo, elem);
    }

    public void removeFromOccupantInfo (Comparable<?> key)
    {
        requestEntryRemove(OCCUPANT_INFO, occupantInfo, key);
    }

    public void updateOccupantInfo (OccupantInfo elem)
    {
        requestEntryUpdate(OCCUPANT_INFO, occupantInfo, elem);
    }

    public void setSpeakService (SpeakMarshaller value)
    {
        SpeakMarshaller ovalue = this.speakService;
        requestAttributeChange(SPEAK_SERVICE, value, ovalue);
        this.speakService = value;
    }
}
