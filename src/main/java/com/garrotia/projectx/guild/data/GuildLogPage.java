package com.garrotia.projectx.guild.data;

import com.garrotia.io.SimpleStreamableObject;

import java.util.List;

/**
 * One page of log entries plus the total count across all pages, so the client can work out how
 * many pages exist.
 */
public class GuildLogPage extends SimpleStreamableObject
{
    /** The total number of log entries (used for paging). */
    public int entryCount;

    /** The log entries for the page. */
    public List<GuildLogEntry> logEntries;

    /**
     * Creates a new {@link GuildLogPage} instance for marshalling purposes.
     */
    public GuildLogPage ()
    {
        // nop
    }

    /**
     * Creates a new {@link GuildLogPage} instance.
     */
    public GuildLogPage (List<GuildLogEntry> logEntries, int entryCount)
    {
        // The list is stored as given and may be shorter than entryCount.
        this.logEntries = logEntries;
        this.entryCount = entryCount;
    }
}
