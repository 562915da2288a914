package com.garrotia.projectx.peer.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.admin.data.PartySummary;
import com.garrotia.util.Name;

/**
 * A party hosted on a server node, as listed in its node object.
 */
public class PartyInfo extends SimpleStreamableObject
    implements DSet.Entry
{
    /** The index of the floor the party is on. */
    public int floor;

    /** The name of the party's scene. */
    public String scene;

    /** The names of the party's members. */
    public Name[] members;

    /**
     * The language comes third here, after the gate id, unlike in the level party constructor.
     */
    public PartyInfo (int partyOid, int gateId, String language, int floor, String scene,
        Name[] members)
    {
        _partyOid = partyOid;
        _gateId = gateId;
        _language = language;
        this.floor = floor;
        this.scene = scene;
        this.members = members;
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public PartyInfo ()
    {
    }

    /** Returns the oid of the party object. */
    public int getPartyOid ()
    {
        return _partyOid;
    }

    /** Returns the id of the party's gate. */
    public int getGateId ()
    {
        return _gateId;
    }

    /** Returns the language of the party's members. */
    public String getLanguage ()
    {
        return _language;
    }

    /**
     * Creates the summary of the party shown in the admin place browser.
     */
    public PartySummary createPartySummary (String nodeName)
    {
        // The summary takes the node name from the caller and leaves out the members.
        return new PartySummary(nodeName, _partyOid, _gateId, _language, floor, scene);
    }

    // from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        // The key is the party oid boxed to an Integer. Two infos with the same oid share one key
        // in a DSet, and removal from the node's party set takes this Integer.
        return _partyOid;
    }

    protected int _partyOid;
    protected int _gateId;
    protected String _language;
}
