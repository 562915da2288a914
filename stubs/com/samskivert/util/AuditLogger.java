// Stand-in for the maker's audit log, written from this project's callers: appends each entry,
// with a time stamp, to a file in the given directory.
package com.samskivert.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AuditLogger
{
    public AuditLogger (File dir, String filename)
    {
        _file = new File(dir, filename);
    }

    public synchronized void log (String message)
    {
        try (PrintWriter out = new PrintWriter(new FileWriter(_file, true))) {
            out.println(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS").format(new Date()) + " " +
                        message);
        } catch (IOException ioe) {
            Logger.getLogger(AuditLogger.class).warning("Failed to write audit log", "file", _file,
                                                        "message", message, ioe);
        }
    }

    protected final File _file;
}
