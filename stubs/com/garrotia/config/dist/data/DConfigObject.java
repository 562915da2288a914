// Stand-in for the engine's DConfigObject, written from this project's callers: the
// distributed object carrying config changes (added, updated, removed) between nodes and
// clients; its events tell which client caused them (0 for the server).
package com.garrotia.config.dist.data;

import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;

public class DConfigObject extends DObject
{
    public static class ClientEntryAddedEvent<T extends DSet.Entry> extends EntryAddedEvent<T>
    {
        public ClientEntryAddedEvent (int targetOid, String name, T entry, DSet<T> set,
            int clientOid)
        {
            super(targetOid, name, entry, set);
            _clientOid = clientOid;
        }

        public int getClientOid () { return _clientOid; }

        protected int _clientOid;
    }

    public static class ClientEntryUpdatedEvent<T extends DSet.Entry>
        extends EntryUpdatedEvent<T>
    {
        public ClientEntryUpdatedEvent (int targetOid, String name, T entry, DSet<T> set,
            int clientOid)
        {
            super(targetOid, name, entry, set);
            _clientOid = clientOid;
        }

        public int getClientOid () { return _clientOid; }

        protected int _clientOid;
    }

    public static class ClientEntryRemovedEvent<T extends DSet.Entry>
        extends EntryRemovedEvent<T>
    {
        public ClientEntryRemovedEvent (int targetOid, String name, Comparable<?> key,
            DSet<T> set, int clientOid)
        {
            super(targetOid, name, key, set);
            _clientOid = clientOid;
        }

        public int getClientOid () { return _clientOid; }

        protected int _clientOid;
    }

    /** Configs added since startup. */
    public DSet<ConfigEntry> added = DSet.newDSet();

    /** Configs updated since startup. */
    public DSet<ConfigEntry> updated = DSet.newDSet();

    /** Configs removed since startup. */
    public DSet<ConfigKey> removed = DSet.newDSet();
}
