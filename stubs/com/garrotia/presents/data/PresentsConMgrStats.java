// Stand-in for the connection manager's traffic figures, written from this project's callers.
package com.garrotia.presents.data;

import com.garrotia.io.SimpleStreamableObject;

public class PresentsConMgrStats extends SimpleStreamableObject
    implements Cloneable
{
    public long msgsIn, msgsOut, bytesIn, bytesOut;
    public int outQueueSize, overQueueSize;
    public int authQueueSize, deathQueueSize, handlerCount, connectionCount;
    public int connects, disconnects, closes;
    public long eventCount;

    @Override
    public PresentsConMgrStats clone ()
    {
        try {
            return (PresentsConMgrStats)super.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }
}
