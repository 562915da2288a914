package com.garrotia.projectx.admin.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.data.PresentsConMgrStats;
import com.garrotia.presents.dobj.DSet;

/**
 * Describes the status of a server node at a moment in time.
 */
public class NodeStatus extends SimpleStreamableObject
    implements DSet.Entry
{
    /** Statistics from the presents connection manager. */
    public PresentsConMgrStats connStats = new PresentsConMgrStats();

    /** Statistics pertaining to matchmaking. */
    public QueueStats queueStats = new QueueStats();

    /** Statistics pertaining to logons. */
    public SessionStats logonStats = new SessionStats();

    /** Statistics pertaining to parties. */
    public PartyStats partyStats = new PartyStats();

    /** The free memory. */
    public int freeMemory;

    /** The total memory. */
    public int totalMemory;

    /** The maximum memory. */
    public int maxMemory;

    /** The number of base tickers on the node. */
    public int baseTickers;

    /** The number of dungeon tickers on the node. */
    public int dungeonTickers;

    /** The total base tick interval over all scenes. */
    public int totalBaseTickInterval;

    /** The total dungeon tick interval over all scenes. */
    public int totalDungeonTickInterval;

    /** The number of base scenes on the node. */
    public int baseScenes;

    /** The number of dungeon scenes on the node. */
    public int dungeonScenes;

    /** The number of actors in the base scenes. */
    public int baseActors;

    /** The number of actors in the dungeon scenes. */
    public int dungeonActors;

    /** The number of tick participants in the base scenes. */
    public int baseTickParticipants;

    /** The number of tick participants in the dungeon scenes. */
    public int dungeonTickParticipants;

    /** The node load value. */
    public int load;

    /** Reports the server uptime. */
    public long uptime;

    /**
     * Creates an uninitialized status.  This is required for streaming.
     */
    public NodeStatus ()
    {
    }

    /**
     * Creates a status using the supplied node name.
     */
    public NodeStatus (String nodeName)
    {
        _nodeName = nodeName;
    }

    /**
     * Returns the name of the node from which this status originates.
     */
    public String getNodeName ()
    {
        return _nodeName;
    }

    /**
     * Returns the average base tick rate.
     */
    public float getAverageBaseTickRate ()
    {
        // Tickers per second of summed interval. For example, 4 tickers whose intervals total 200
        // give 4 * 1000 / 200 = 20. Returns 0 instead of dividing by zero when no interval is
        // recorded.
        return (totalBaseTickInterval == 0) ? 0f :
            (baseTickers * 1000f / totalBaseTickInterval);
    }

    /**
     * Returns the average dungeon tick rate.
     */
    public float getAverageDungeonTickRate ()
    {
        // Same formula as the base rate, over the dungeon tickers and intervals, and 0 when the
        // interval total is 0.
        return (totalDungeonTickInterval == 0) ? 0f :
            (dungeonTickers * 1000f / totalDungeonTickInterval);
    }

    /**
     * Returns the average number of base actors per scene.
     */
    public float getAverageBaseActors ()
    {
        // Per-scene averages return 0 for a node with no scenes of that kind instead of NaN.
        return (baseScenes == 0) ? 0f : ((float)baseActors / baseScenes);
    }

    /**
     * Returns the average number of dungeon actors per scene.
     */
    public float getAverageDungeonActors ()
    {
        return (dungeonScenes == 0) ? 0f : ((float)dungeonActors / dungeonScenes);
    }

    /**
     * Returns the average number of base tick participants per scene.
     */
    public float getAverageBaseTickParticipants ()
    {
        return (baseScenes == 0) ? 0f : ((float)baseTickParticipants / baseScenes);
    }

    /**
     * Returns the average number of dungeon tick participants per scene.
     */
    public float getAverageDungeonTickParticipants ()
    {
        return (dungeonScenes == 0) ? 0f : ((float)dungeonTickParticipants / dungeonScenes);
    }

    /**
     * Resets the statistics.
     */
    public void reset ()
    {
        // One chained assignment zeroes every counter. The long fields take 0L first, and the cast
        // lets that 0 carry on into the int fields.
        connStats.authQueueSize = connStats.handlerCount = connStats.connectionCount =
            connStats.overQueueSize = connStats.outQueueSize = connStats.deathQueueSize =
            connStats.disconnects = connStats.connects = connStats.closes =
            (int)(connStats.bytesOut = connStats.bytesIn = connStats.eventCount =
            connStats.msgsOut = connStats.msgsIn = 0L);
        // The nested stats reset through their own overrides, so subclass counters are cleared
        // too.
        queueStats.reset();
        logonStats.reset();
        partyStats.reset();
        maxMemory = totalMemory = freeMemory = dungeonTickers = baseTickers =
            totalDungeonTickInterval = totalBaseTickInterval = dungeonScenes = baseScenes =
            dungeonActors = baseActors = dungeonTickParticipants = baseTickParticipants = load = 0;
        // Uptime is cleared too, so merging into a reset status leaves the largest uptime among
        // the merged statuses.
        uptime = 0L;
    }

    /**
     * Merges another status into this one.
     */
    public void merge (NodeStatus status)
    {
        // Merging sums counts and sizes, so a reset status merged with every node status holds
        // totals across the nodes.
        connStats.connectionCount += status.connStats.connectionCount;
        connStats.handlerCount += status.connStats.handlerCount;
        connStats.authQueueSize += status.connStats.authQueueSize;
        connStats.deathQueueSize += status.connStats.deathQueueSize;
        connStats.outQueueSize += status.connStats.outQueueSize;
        connStats.overQueueSize += status.connStats.overQueueSize;
        connStats.eventCount += status.connStats.eventCount;
        connStats.connects += status.connStats.connects;
        connStats.disconnects += status.connStats.disconnects;
        connStats.closes += status.connStats.closes;
        connStats.bytesIn += status.connStats.bytesIn;
        connStats.bytesOut += status.connStats.bytesOut;
        connStats.msgsIn += status.connStats.msgsIn;
        connStats.msgsOut += status.connStats.msgsOut;

        // These calls bind to the QueueStats, SessionStats and PartyStats overloads by static
        // type, so subclass counters are summed as well.
        queueStats.merge(status.queueStats);
        logonStats.merge(status.logonStats);
        partyStats.merge(status.partyStats);

        // Memory figures are summed, so a merged status reports totals across nodes, not per-node
        // amounts.
        freeMemory += status.freeMemory;
        totalMemory += status.totalMemory;
        maxMemory += status.maxMemory;

        baseTickers += status.baseTickers;
        dungeonTickers += status.dungeonTickers;
        // Ticker counts and intervals are both summed, so a merged tick rate comes from the
        // combined totals, not an average of per-node rates.
        totalBaseTickInterval += status.totalBaseTickInterval;
        totalDungeonTickInterval += status.totalDungeonTickInterval;
        baseScenes += status.baseScenes;
        dungeonScenes += status.dungeonScenes;
        baseActors += status.baseActors;
        dungeonActors += status.dungeonActors;
        baseTickParticipants += status.baseTickParticipants;
        dungeonTickParticipants += status.dungeonTickParticipants;

        load += status.load;
        // Uptime is the only field not summed. The merged value is the longest uptime seen.
        uptime = Math.max(uptime, status.uptime);
    }

    // documentation inherited from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        // Entries in a node status set are keyed by node name. A status built with the no-arg
        // constructor has a null key.
        return _nodeName;
    }

    /** The name of the node from which this status originates. */
    protected String _nodeName;
}
