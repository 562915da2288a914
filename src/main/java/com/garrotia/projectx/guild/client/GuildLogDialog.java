package com.garrotia.projectx.guild.client;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.ComboBox;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.text.Document;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.input.ScreenshotPaths;
import com.garrotia.projectx.client.ui.NameInputDialog;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.guild.Log;
import com.garrotia.projectx.guild.data.GuildCodes;
import com.garrotia.projectx.guild.data.GuildLogDialogInfo;
import com.garrotia.projectx.guild.data.GuildLogEntry;
import com.garrotia.projectx.guild.data.GuildObject;
import com.garrotia.projectx.util.NameResolver;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Displays the log of guild events.
 */
public final class GuildLogDialog extends DialogView
    implements GuildCodes
{
    /** The current log entry category filter. */
    protected GuildLogEntry.Category categoryFilter;

    /** The name filter we have applied, or null for none. */
    protected String appliedNameFilter;

    /** The timestamp of the oldest entry we know of for the current
     * filters. */
    protected long timeCursor;

    /** The current page index. */
    protected int pageIndex;

    /** The previous page index (used to decide to jump up or down). */
    private int lastPageIndex;

    /** The total number of pages we know about. */
    protected int pageCount;

    /** The size of each page. */
    protected int pageSize;

    /** Create a new guild log dialog.
     */
    public GuildLogDialog (
        ProjectXContext ctx, SceneView view,
        GuildLogDialogInfo info, int guildId)
    {
        super(ctx, view, "ui/window/shell.dat", info);
        _stretch = true;
        context = ctx;
        MessageBundle msgs = ctx.getMessageManager().getBundle("guild");
        _msgs = msgs;
        _interface.setText("title", msgs.get("t.guildlog"));
        _guildId = guildId;

        _interface.addListener("dismiss", dismissListener());

        guildLogUI = new UserInterface(ctx, "ui/guild/guildlog/interface.dat");
        _interface.replace("userInterface", guildLogUI);

        // set up our pagination buttons
        prevPageButton = (Button)guildLogUI.getComponent("prevPage");
        nextPageButton = (Button)guildLogUI.getComponent("nextPage");
        prevPageButton.addListener(pageNavListener);
        nextPageButton.addListener(pageNavListener);

        // set up the category combobox
        categoryList = guildLogUI.getAndClearComboBox("categoryList");
        // The null item stands for "all categories" and maps to a null categoryFilter.
        categoryList.addItem(null, msgs.get("cat.all"));
        for (GuildLogEntry.Category cat : EnumSet.allOf(GuildLogEntry.Category.class)) {
            categoryList.addItem(cat, msgs.get(cat.getMsg()));
        }
        categoryList.setSelectedIndex(0);
        categoryList.addListener(filterListener);

        // now create a name input that's the right size and position
        TextField rect = (TextField)guildLogUI.getComponent("nameFilter");
        // The created field takes the styles and preferred size of the placeholder text field,
        // then takes its place in the layout.
        nameField = NameInputDialog.createNameField(ctx, false);
        nameField.setStyleConfigs(rect.getStyleConfigs());
        nameField.setPreferredSize(rect.getPreferredSize(-1, -1));
        nameField.setPlaceholder(msgs.get("l.gl_name"));
        guildLogUI.replace("nameFilter", nameField);
        nameField.addListener(filterListener);
        // add a document listener so that we can update the go button
        Document nameDoc = nameField.getDocument();
        // Keeps the go button in step with every keystroke, not only when the field fires an
        // action.
        nameDoc.addListener(new Document.Listener() {
            public void textInserted (Document document, int start, int end) {
                updateGoEnabled();
            }

            public void textRemoved (Document document, int start, int end) {
                updateGoEnabled();
            }
        });
        nameGoButton = (Button)guildLogUI.getComponent("nameGo");
        nameGoButton.addListener(filterListener);
        updateGoEnabled(); // disable the go button initially

        // find some of our containers and labels
        entryContainer = (Container)guildLogUI.getComponent("entryContainer");
        noEntriesLabel = (Label)guildLogUI.getComponent("noentries");

        pageNumLabel = (Label)guildLogUI.getComponent("pageNum");
        // Placeholder page text until the first page is shown.
        pageNumLabel.setText(msgs.get("l.gl_page", "0", "0"));

        statusLabel = (StatusLabel)guildLogUI.getComponent("status");
        saveButton = (Button)guildLogUI.getComponent("save");
        PlayerObject pRec = ctx.getPlayerObject();
        // Guild data is only read when the log is for the player's own guild; otherwise gRec stays
        // null.
        GuildObject gRec = (pRec.guildId == _guildId)
            ? (GuildObject)ctx.getGuildDirector().getGuildObject() : null;
        // The CSV save button is shown and wired only for support tokens or for a guild member
        // holding permission 1.
        if (pRec.tokens.isSupport() || ((gRec != null) &&
            gRec.hasPermission(pRec, (byte) 1))) {
            saveButton.addListener(new CsvSaveListener());
            saveButton.setVisible(true);
        }
        saveStatusLabel = (Label)guildLogUI.getComponent("saveStatus");

        // Used to build the CSV file name.
        guildName = (gRec != null) ? gRec.name.toString() : view.getPlaceName();
    }

    @Override
    protected void layoutWindow (int rootWidth, int rootHeight)
    {
        super.layoutWindow(rootWidth, rootHeight);

        int height = ClientController.getDialogHeight(_ctx);
        _interface.setPreferredSize(-1, height);

        int spacing = 64;
        int nameHeight = 75;
        // Rows are 44 units tall after 64 units of spacing and 75 for the name area; for example,
        // a height of 600 gives (600 - 64 - 75) / 44 = 10 entries per page.
        pageSize = (height - spacing - nameHeight) / 44;

        pack();
        ClientController.positionDialog(_ctx, this);
        // request a page now that the page size is known
        refresh();
    }

    /**
     * Refreshes pages starting from the first page.
     */
    protected final void refresh ()
    {
        // Cached pages belong to the old filters or page size, so all of them are discarded and
        // paging starts again from the newest entries.
        pageCache.clear();
        pageIndex = 0;
        lastPageIndex = 0;
        // Long.MAX_VALUE places no time bound on the first fetch.
        timeCursor = Long.MAX_VALUE;
        fetchPage();
    }

    /**
     * Fetch a page of history from the guild service.
     */
    protected final void fetchPage ()
    {
        // ensure no double-clicky business
        prevPageButton.setEnabled(false);
        // showPage re-enables these according to the new page index.
        nextPageButton.setEnabled(false);

        // check to see if we have this page cached
        List<GuildLogEntry> page = pageCache.get(pageIndex);
        // Cached pages are shown without asking the server again.
        if (page != null) {
            showPage();
            return;
        }

        // if we do not have the page, initiate a fetch
        int offset = pageIndex * pageSize;

        // For example, page 2 with a page size of 10 requests entries from offset 20 onward,
        // measured from the same time cursor.
        GuildService gsvc = context.getClient().aR(GuildService.class);
        // The page index is passed to the callback so the result is filed under the page that was
        // requested, even if pageIndex changes meanwhile; the filter controls are disabled while
        // the request is outstanding.
        gsvc.addLogEntry(_guildId, timeCursor, offset, pageSize,
            categoryFilter, appliedNameFilter,
            new GuildLogPageHandler(this, context, statusLabel, "guild", pageIndex)
            .disabling(categoryList, nameField, nameGoButton));
    }

    /**
     * Show the current page.
     */
    protected final void showPage ()
    {
        // pageCount holds the last page's index, so both numbers are shown one-based.
        pageNumLabel.setText(_msgs.get("l.gl_page", pageIndex + 1, pageCount + 1));
        prevPageButton.setEnabled(pageIndex != 0);
        // Next is allowed until the last known page, which is pageCount itself.
        nextPageButton.setEnabled(pageIndex != pageCount);
        updateGoEnabled();

        // jump to the correct animated ui state
        if (lastPageIndex > pageIndex) {
            guildLogUI.runScript("Prev Page Ready");
        } else if (lastPageIndex < pageIndex) {
            guildLogUI.runScript("Next Page Ready");
        }
        lastPageIndex = pageIndex;

        // Only reached after the page has been cached, so page is not null here.
        List<GuildLogEntry> page = pageCache.get(pageIndex);

        entryContainer.removeAll();

        if (page.isEmpty()) {
            entryContainer.add(noEntriesLabel);
            return;
        }

        // create and insert the entry widgets
        for (GuildLogEntry entry : page) {
            // formulate the message
            GuildLogEntry e = entry;
            // Entries with no arguments use their message key as is.
            String msg = (e.msgArgs == null)
                ? e.type.getMsg()
                : MessageBundle.compose(e.type.getMsg(), e.msgArgs);

            UserInterface entryWidget = new UserInterface(
                _ctx, "ui/guild/guildlog/entry.dat",
                "Timestamp", dateFormat.format(e.when),
                "Category", _msgs.get(e.type.category.getMsg()),
                "Name", ((e.knightName == null) ? "" : e.knightName),
                "Entry", _msgs.xlate(msg),
                "Color", e.type.category.color);
            entryContainer.add(entryWidget);
        }
    }

    /**
     * Updates the state of the "Go" button. Returns the enablement.
     */
    protected final boolean updateGoEnabled ()
    {
        boolean enabled;
        // Whitespace-only text counts as no name.
        String trimName = Strings.emptyToNull(nameField.getText().trim());
        if (trimName == null) {
            // a null name filter is acceptable if we previously had one
            enabled = appliedNameFilter != null;
        } else {
            // Applying the name that is already applied is pointless, so go is enabled only for a
            // new, valid name.
            enabled = !trimName.equals(appliedNameFilter) &&
                NameResolver.getInstance().isValidName(new Name(trimName));
        }
        nameGoButton.setEnabled(enabled);
        return enabled;
    }

    /**
     * Listens to the page navigation buttons.
     */
    public final class PageNavListener
        implements ActionListener
    {
        protected PageNavListener ()
        {
            owner = GuildLogDialog.this;
        }

        public void actionPerformed (ActionEvent event)
        {
            Object src = event.getSource();

            // go the new page!
            if (src == owner.prevPageButton) {
                // Clamped to the range 0 to pageCount; a click at either end fetches the current
                // page again, from the cache.
                owner.pageIndex = Math.max(owner.pageIndex - 1, 0);
            } else if (src == owner.nextPageButton) {
                owner.pageIndex = Math.min(
                    owner.pageIndex + 1, owner.pageCount);
            }
            owner.fetchPage();
        }

        protected GuildLogDialog owner;
    }

    /**
     * Listens for filter changes.
     */
    public final class FilterListener
        implements ActionListener
    {
        protected FilterListener ()
        {
            owner = GuildLogDialog.this;
        }

        public void actionPerformed (ActionEvent event)
        {
            Object src = event.getSource();
            if (src == owner.categoryList) {
                // update the category filter
                owner.categoryFilter = owner.categoryList.getSelected();

            } else if (src == owner.nameField || src == owner.nameGoButton) {
                // only proceed if it's a valid name
                if (!owner.updateGoEnabled()) {
                    return;
                }
                // update the name filter
                owner.appliedNameFilter = Strings.emptyToNull(
                    owner.nameField.getText().trim());
            }

            // refresh!
            owner.refresh();
        }

        protected GuildLogDialog owner;
    }

    /**
     * Listens for clicks on the CSV save button.
     */
    public final class CsvSaveListener
        implements ActionListener
    {
        protected CsvSaveListener ()
        {
        }

        public void actionPerformed (ActionEvent event)
        {
            saveButton.setEnabled(false);

            // disable the entire panel and take note who was originally
            // enabled
            Component[] disabledWidgets = {
                categoryList,
                nameField,
                nameGoButton,
                prevPageButton,
                nextPageButton };
            // Earlier enabled states are recorded so restoreControls returns each widget to its
            // own state rather than enabling all of them.
            for (Component widget : disabledWidgets) {
                disabledStates.put(widget, widget.isEnabled());
                widget.setEnabled(false);
            }

            // set our status to loading
            saveStatusLabel.setText(_msgs.get("l.gl_save_progress"));

            // clear our row buffer and add the headers
            csvBuffer = new StringBuilder();
            // Every field is wrapped in double quotes, with "," between fields, so header cells
            // containing commas stay in one column.
            csvBuffer.append("\"");
            Joiner.on("\",\"")
                .appendTo(csvBuffer,
                   _msgs.get("l.gl_timestamp"),
                   _msgs.get("l.gl_category"),
                   _msgs.get("l.gl_name_clean"),
                   _msgs.get("l.gl_message"));
            csvBuffer.append("\"\n");

            // kick off the fetch
            fetchEntries(Long.MAX_VALUE, 0);
        }

        protected final void fetchEntries (long timeCursor, int offset)
        {
            // kick off a bulk fetch, then write out the entries
            final int csvPageSize = 100;
            // The export requests 100 entries per chunk and passes no category or name filter, so
            // it covers the whole log whatever the view shows.
            GuildService gsvc = context.getClient().aR(GuildService.class);
            gsvc.addLogEntry(_guildId, timeCursor, offset, csvPageSize,
                null, null,
                new GuildLogCsvChunkHandler(this, context, statusLabel, "guild",
                timeCursor, offset));
        }

        protected final void appendCsvRows (List<GuildLogEntry> entries)
        {
            for (GuildLogEntry entry : entries) {
                GuildLogEntry e = entry;
                String msg = (e.msgArgs == null)
                    ? e.type.getMsg()
                    : MessageBundle.compose(e.type.getMsg(), e.msgArgs);
                // The message column doubles embedded quotes so they survive inside a quoted CSV
                // field.
                csvBuffer.append("\"");
                Joiner.on("\",\"")
                    .appendTo(csvBuffer,
                       dateFormat.format(e.when),
                       _msgs.get(e.type.category.getMsg()),
                       (e.knightName == null) ? "" : e.knightName,
                       _msgs.xlate(msg).replace("\"", "\"\""));
                csvBuffer.append("\"\n");
            }
        }

        protected final void saveCsv ()
        {
            String finalMessage = "l.gl_save_complete";

            // create a file to save to
            SimpleDateFormat fileDateFormat =
                new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // Written to the screenshot directory; spaces become underscores, and the time pattern
            // avoids colons so the name is a valid file name.
            File snapshotFile = new File(
                ScreenshotPaths.getDirectory(),
                guildName.replace(' ', '_') + "_" +
                fileDateFormat.format(new Date()) + ".csv");

            // write the file
            try {
                FileWriter fw = new FileWriter(snapshotFile);
                fw.append(csvBuffer);
                fw.close();
            } catch (IOException ioe) {
                // The error status replaces the completion message, but the controls are still
                // restored below.
                finalMessage = "l.gl_save_error";
                Log.log.warning("Failed to write guild log.",
                    "file", snapshotFile, ioe);
            }

            // restore all the controls and update the status
            saveStatusLabel.setText(_msgs.get(finalMessage));
            // Runs after both success and failure, so the panel never stays locked after a save
            // attempt.
            restoreControls();
        }

        private void restoreControls ()
        {
            for (Map.Entry<Component, Boolean> entry :
                disabledStates.entrySet()) {
                entry.getKey().setEnabled(entry.getValue());
            }
            // Cleared so the next save records states afresh.
            disabledStates.clear();
        }

        private Map<Component, Boolean> disabledStates =
            Maps.newHashMap();

        private StringBuilder csvBuffer;
    }

    /** Maps page indices to page lists. */
    protected Map<Integer, List<GuildLogEntry>> pageCache =
        Maps.newHashMap();

    /** The page navigation listener. */
    private PageNavListener pageNavListener = new PageNavListener();

    /** The filter listener. */
    private FilterListener filterListener = new FilterListener();

    /** The guild id for whom we are displaying the log. */
    protected int _guildId;

    /** The name of the guild. */
    protected String guildName;

    /** The guild log interface. */
    private UserInterface guildLogUI;

    /** The localization data. */
    protected com.garrotia.util.MessageBundle _msgs;

    /** The context. */
    protected ProjectXContext context;

    /** The container for the page entries. */
    private Container entryContainer;

    /** Label to show when there are no entries in the list. */
    private Label noEntriesLabel;

    /** The current page number label (we reuse it for total num pages) */
    private Label pageNumLabel;

    /** The previous page button. */
    protected Button prevPageButton;

    /** The next page button. */
    protected Button nextPageButton;

    /** The entry category combobox. */
    protected ComboBox<GuildLogEntry.Category> categoryList;

    /** The entry name filter. */
    protected TextField nameField;

    /** The "go" button under the name filter. */
    protected Button nameGoButton;

    /** The status label (errors, unavailable operation, etc.). */
    protected StatusLabel statusLabel;

    /** The button used to save this log. */
    protected Button saveButton;

    /** Label used for the CSV save status messages. */
    protected Label saveStatusLabel;

    /** The date format used. */
    protected DateFormat dateFormat =
        DateFormat.getDateTimeInstance(
            DateFormat.SHORT, DateFormat.MEDIUM);
}
