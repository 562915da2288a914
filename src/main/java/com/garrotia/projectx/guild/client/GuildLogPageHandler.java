package com.garrotia.projectx.guild.client;

import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.guild.data.GuildLogPage;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Receives a requested page of the guild log, files it under the page that was asked for and
 * shows it if that page is still the current one.
 */
final class GuildLogPageHandler extends ButtonSet<GuildLogPage>
{
    GuildLogPageHandler (
        GuildLogDialog dialog, ProjectXContext ctx, StatusLabel statusLabel, String bundle, int pageIndex)
    {
        super(ctx, statusLabel, bundle);
        _dialog = dialog;
        _pageIndex = pageIndex;
    }

    @Override
    public void handleResult (GuildLogPage page)
    {
        super.handleResult(page);
        // The page is filed under the index that was asked for, not the current one, because the
        // player may have paged on while the request was out.
        _dialog.pageCache.put(_pageIndex, page.logEntries);
        // the index of the last page; e.g. 25 entries in pages of 10 give 2
        _dialog.pageCount = (_dialog.pageSize <= 0) ? 0 :
            Math.max(0, (page.entryCount - 1) / _dialog.pageSize);
        // An answer for a page left behind waits in the cache and is not shown.
        if (_dialog.pageIndex == _pageIndex) {
            _dialog.showPage();
        }
    }

    @Override
    public void b (Exception cause)
    {
        super.b(cause);
        // the page buttons were disabled by the fetch
        _dialog.prevPageButton.setEnabled(_dialog.pageIndex != 0);
        // pageCount holds the index of the last page, so Next stays enabled everywhere but there.
        _dialog.nextPageButton.setEnabled(_dialog.pageIndex != _dialog.pageCount);
    }

    private GuildLogDialog _dialog;

    private int _pageIndex;
}
