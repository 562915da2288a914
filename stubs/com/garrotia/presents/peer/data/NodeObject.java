// Stand-in for the distributed object a server node publishes to its peers, written from this
// project's callers: its clients and the locks it holds.
package com.garrotia.presents.peer.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;

public class NodeObject extends DObject
{
    /** The field name of the <code>nodeName</code> field. */
    public static final String NODE_NAME = "nodeName";

    /** The field name of the <code>clients</code> field. */
    public static final String CLIENTS = "clients";

    /** The field name of the <code>locks</code> field. */
    public static final String LOCKS = "locks";

    /** A named resource that one node at a time may hold. */
    public static class Lock extends SimpleStreamableObject
        implements DSet.Entry
    {
        public String type;
        public Comparable<?> id;

        public Lock ()
        {
        }

        public Lock (String type, Comparable<?> id)
        {
            this.type = type;
            this.id = id;
        }

        public Comparable<?> getKey ()
        {
            return type + ":" + id;
        }

        @Override
        public boolean equals (Object other)
        {
            return other instanceof Lock && getKey().equals(((Lock)other).getKey());
        }

        @Override
        public int hashCode ()
        {
            return getKey().hashCode();
        }

        @Override
        public String toString ()
        {
            return "Lock[" + getKey() + "]";
        }
    }

    /** The name of the node. */
    public String nodeName;

    /** The clients logged on to the node. */
    public DSet<ClientInfo> clients = DSet.newDSet();

    /** The locks the node holds. */
    public DSet<Lock> locks = DSet.newDSet();

    public void setNodeName (String value)
    {
        String ovalue = this.nodeName;
        requestAttributeChange(NODE_NAME, value, ovalue);
        this.nodeName = value;
    }

    public void addToClients (ClientInfo elem)
    {
        requestEntryAdd(CLIENTS, clients, elem);
    }

    public void removeFromClients (Comparable<?> key)
    {
        requestEntryRemove(CLIENTS, clients, key);
    }

    public void updateClients (ClientInfo elem)
    {
        requestEntryUpdate(CLIENTS, clients, elem);
    }

    public void addToLocks (Lock elem)
    {
        requestEntryAdd(LOCKS, locks, elem);
    }

    public void removeFromLocks (Comparable<?> key)
    {
        requestEntryRemove(LOCKS, locks, key);
    }
}
