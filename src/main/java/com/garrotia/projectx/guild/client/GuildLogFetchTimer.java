package com.garrotia.projectx.guild.client;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

/**
 * Fires a request to get the next chunk of guild log entries.
 */
final class GuildLogFetchTimer extends Interval
{
    /**
     * Creates a guild log fetch timer that requests the following chunk
     * of entries when it expires.
     */
    GuildLogFetchTimer (GuildLogCsvChunkHandler owner,
        RunQueue theQueue, long timeCursor)
    {
        super(theQueue);
        this.owner = owner;
        this.timeCursor = timeCursor;
    }

    @Override // from Interval
    public void expired ()
    {
        // Moves on by 100 entries, the chunk size fetchEntries requests, and keeps the same time
        // cursor so the offsets count from the same point in the log.
        owner.listener.fetchEntries(timeCursor, owner.offset + 100);
    }

    private GuildLogCsvChunkHandler owner;
    private long timeCursor;
}
