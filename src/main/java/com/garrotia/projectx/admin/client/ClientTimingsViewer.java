package com.garrotia.projectx.admin.client;

import com.samskivert.swing.GroupLayout;
import com.samskivert.swing.ObjectEditorTable;
import com.samskivert.swing.h;
import com.garrotia.admin.client.DSetEditor;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.c_2;
import com.garrotia.projectx.ProjectXLog;
import com.garrotia.projectx.admin.data.ClientTimingsEntry;
import com.garrotia.projectx.admin.data.ClientTimingsFailure;
import com.garrotia.projectx.admin.data.ClientTimingsObject;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.tools.CsvWriter;
import com.garrotia.projectx.util.ProjectXContext;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import java.util.prefs.Preferences;

/**
 * Views the timings data.
 */
public class ClientTimingsViewer extends SubscriberTool
{
    /**
     * An action to choose the timings or failures file.
     */
    public class ChooseFileAction extends AbstractAction
    {
        // documentation inherited
        public void actionPerformed (ActionEvent e)
        {
            JFileChooser chooser = new JFileChooser(getFilePath(_type));
            // The chooser opens on the stored path, or the default when none is stored.
            chooser.setSelectedFile(new File(getFilePath(_type)));
            if (chooser.showSaveDialog(ClientTimingsViewer.this) != JFileChooser.APPROVE_OPTION) {
                return; // cancelled
            }

            // Saving the path also renames the action; the file is written only while subscribed.
            setFilePath(_type, chooser.getSelectedFile().getAbsolutePath());
            if (_dobj != null) {
                writeFile(_type);
            }
        }

        /**
         * Refresh the name of this action due to changing file path.
         */
        public final void refreshName ()
        {
            putValue(NAME, getFilePath(_type));
        }

        /** The type of file for this action. */
        protected FileType _type;
    }

    /**
     * The type of file for the viewer.
     */
    public enum FileType
    {
        /**
         * Each type pairs a preference key with a default file name resolved against the working
         * directory.
         */
        TIMINGS("client_timings_file", "client_timings.csv"),
        FAILURES("client_failures_file", "client_failures.csv");

        public final String prefKey;
        public final String defaultFile;

        private FileType (String prefKey, String defaultFile)
        {
            this.prefKey = prefKey;
            this.defaultFile = defaultFile;
        }
    };

    /**
     * Creates a new client timings viewer.
     */
    public ClientTimingsViewer (ProjectXContext ctx, AdminDashboard dashboard)
    {
        super(ctx, dashboard, "client_timings_viewer");

        // the file choosers come first; the viewers are added after them once subscribed
        _chooseTimings = new ChooseFileAction();
        _chooseTimings._type = FileType.TIMINGS;
        _chooseTimings.refreshName();
        add(new JButton(_chooseTimings), GroupLayout.FIXED);
        _chooseFailures = new ChooseFileAction();
        _chooseFailures._type = FileType.FAILURES;
        _chooseFailures.refreshName();
        add(new JButton(_chooseFailures), GroupLayout.FIXED);
    }

    @Override // documentation inherited
    protected final void unsubscribe ()
    {
        // stop listening
        ((ClientTimingsObject)_dobj).removeListener(_listener);

        // close the writers
        for (FileType type : FileType.values()) {
            closeWriter(type);
        }

        // remove the timing viewer
        remove(_timingViewer);
        _timingViewer = null;

        // and the failure viewer
        remove(_failureViewer.getTableHeader());
        remove(_failureViewer);
        _failureViewer = null;

        super.unsubscribe();
    }

    @Override // documentation inherited
    protected final int getOid ()
    {
        // return the oid provided during bootstrap
        return ((ProjectXBootstrapData)_ctx.getClient().getBootstrapData()).clientTimingsOid;
    }

    @Override // documentation inherited
    public final void objectAvailable (DObject object)
    {
        ClientTimingsObject timings = (ClientTimingsObject)object;
        super.objectAvailable(timings);

        // create the timings viewer
        add(_timingViewer = new DSetEditor<>(timings, "cumulative", ClientTimingsEntry.class),
            2);

        // and the failures viewer
        _failureViewer = new ObjectEditorTable(ClientTimingsFailure.class);
        // An empty failure is shown when none has been recorded yet.
        _failureViewer.setData(((ClientTimingsObject)_dobj).lastFailure != null ?
            ((ClientTimingsObject)_dobj).lastFailure : new ClientTimingsFailure());
        add(_failureViewer.getTableHeader(), h.zh);
        add(_failureViewer, h.zh);

        // update UI
        com.samskivert.swing.util.SwingUtil.refresh(this);

        // write files
        for (FileType type : FileType.values()) {
            // The files are written before the listener is added, so the snapshot comes before any
            // events.
            writeFile(type);
        }

        // and listen for events
        timings.addListener(_listener);
    }

    /**
     * Opens the writer for the specified file type and writes the current data.
     */
    protected final void writeFile (FileType type)
    {
        // Loops at most twice: a failed custom path is cleared and retried with the default, and a
        // failed default ends the loop.
        while (true) {
            // Closes any existing writer first so the file is not held open twice.
            closeWriter(type);
            try {
                File file = new File(getFilePath(type));
                switch (type) {
                case TIMINGS:
                    _timingWriter = new CsvWriter<>(
                        ClientTimingsEntry.class, file, true, "yyyy-MM-dd HH:mm:ss");
                    writeSnapshot();
                    break;
                case FAILURES:
                    _failureWriter = new CsvWriter<>(
                        ClientTimingsFailure.class, file, true, "yyyy-MM-dd HH:mm:ss");
                    try {
                        if (((ClientTimingsObject)_dobj).lastFailure != null) {
                            _failureWriter.write(((ClientTimingsObject)_dobj).lastFailure);
                            _failureWriter.flush();
                        }
                    }
                    catch (IOException e) {
                        // A write failure after opening is dropped without logging and without
                        // falling back.
                        return;
                    }
                    break;
                }
                break;
            }
            catch (IOException e) {
                ProjectXLog.log.warning("Error writing", e);
                if (!new File(type.defaultFile).getAbsolutePath().equals(getFilePath(type))) {
                    setFilePath(type, null); // and try again with defaults
                    continue;
                }
                break;
            }
        }
    }

    /**
     * Writes out a snapshot of the current timings.
     */
    private void writeSnapshot ()
    {
        try {
            for (ClientTimingsEntry entry : ((ClientTimingsObject)_dobj).snapshot) {
                _timingWriter.write(entry);
            }
            _timingWriter.flush();
        } catch (IOException e) {
            // Entries written before an error stay written; the error itself is ignored.
            return;
        }
    }

    /**
     * Closes one of the two writers (failure or timings).
     */
    private void closeWriter (FileType type)
    {
        // Clears the field before closing, so a failed close still leaves no stale writer.
        CsvWriter writer = null;
        switch (type) {
        case TIMINGS:
            writer = _timingWriter;
            _timingWriter = null;
            break;
        case FAILURES:
            writer = _failureWriter;
            _failureWriter = null;
            break;
        }

        if (writer != null) {
            try {
                writer.close();
            }
            catch (IOException e) {
                // don't care
            }
        }
    }

    /**
     * Returns the path for the specified file type.
     */
    protected static String getFilePath (FileType type)
    {
        // The default is an absolute path, so writeFile can compare it with the stored path.
        return _prefs.get(type.prefKey,
            new File(type.defaultFile).getAbsolutePath());
    }

    /**
     * Sets the path for the specified file type.
     */
    protected final void setFilePath (FileType type, String path)
    {
        // A null path removes the preference so the default applies.
        if (path == null) {
            _prefs.remove(type.prefKey);
        }
        else {
            _prefs.put(type.prefKey, path);
        }

        // Both choose actions must exist here, or this throws.
        switch (type) {
        case TIMINGS:
            _chooseTimings.refreshName();
            break;
        case FAILURES:
            _chooseFailures.refreshName();
            break;
        }
    }

    /** The selector of the timings file to write. */
    protected ChooseFileAction _chooseTimings;

    /** The selector of the failures file to write. */
    protected ChooseFileAction _chooseFailures;

    /** The viewer of timings summaries. */
    protected DSetEditor<ClientTimingsEntry> _timingViewer;

    /** The writer for the timings file. */
    protected CsvWriter<ClientTimingsEntry> _timingWriter;

    /** The viewer of the last failure. */
    protected ObjectEditorTable _failureViewer;

    /** The writer for the failure file. */
    protected CsvWriter<ClientTimingsFailure> _failureWriter;

    /** The timings listener: writes each new snapshot and failure to its file. */
    protected c_2 _listener = new c_2() {
        public void a (AttributeChangedEvent event) {
            ClientTimingsObject timings = (ClientTimingsObject)_dobj;
            try {
                if (event.getName().equals(ClientTimingsObject.SNAPSHOT) &&
                        _timingWriter != null) {
                    writeSnapshot();
                } else if (event.getName().equals(ClientTimingsObject.LAST_FAILURE) &&
                        _failureWriter != null && timings.lastFailure != null) {
                    _failureViewer.setData(timings.lastFailure);
                    _failureWriter.write(timings.lastFailure);
                    _failureWriter.flush();
                }
            } catch (IOException e) {
                ProjectXLog.log.warning("Error writing", e);
            }
        }
    };

    /** Preferences. */
    protected static Preferences _prefs =
        Preferences.userNodeForPackage(ClientTimingsViewer.class);
}
