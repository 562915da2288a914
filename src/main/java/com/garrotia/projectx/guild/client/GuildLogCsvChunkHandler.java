package com.garrotia.projectx.guild.client;

import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.guild.data.GuildLogPage;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Receives one chunk of the guild log being saved as CSV: appends its rows, then fetches the
 * next chunk a moment later, or saves the file once the whole log has been read.
 */
final class GuildLogCsvChunkHandler extends ButtonSet<GuildLogPage>
{
    GuildLogCsvChunkHandler (GuildLogDialog.CsvSaveListener listener, ProjectXContext ctx,
        StatusLabel statusLabel, String bundle, long timeCursor, int offset)
    {
        super(ctx, statusLabel, bundle);
        this.listener = listener;
        this.offset = offset;
        _timeCursor = timeCursor;
    }

    @Override
    public void handleResult (GuildLogPage page)
    {
        super.handleResult(page);
        // Rows are appended before the check, so the final chunk is written as well.
        listener.appendCsvRows(page.logEntries);
        // An empty chunk also ends the loop, so a count that overstates the log cannot fetch
        // forever. For example, offset 100 plus 50 rows against 150 entries gives 150, which is
        // not below 150, so the file is saved.
        if (!page.logEntries.isEmpty() && offset + page.logEntries.size() < page.entryCount) {
            // The same time cursor is passed on, and the next request goes out FETCH_DELAY
            // milliseconds later.
            new GuildLogFetchTimer(this, _ctx.getApp().getRunQueue(), _timeCursor)
                .schedule(FETCH_DELAY);
        } else {
            listener.saveCsv();
        }
    }

    @Override
    public void b (Exception cause)
    {
        super.b(cause);
        // save what has been read, which also gives the controls back
        listener.saveCsv();
    }

    /** The listener saving the log. */
    final GuildLogDialog.CsvSaveListener listener;

    /** The offset of this chunk's first entry. */
    final int offset;

    private long _timeCursor;

    /** The pause between chunk requests, in milliseconds. */
    private static final long FETCH_DELAY = 250L;
}
