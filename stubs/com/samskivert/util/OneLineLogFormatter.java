// Stand-in for the maker's log formatter, written from this project's callers: one line per
// record (time, level, optionally the logging class and method, message), then any stack trace.
package com.samskivert.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class OneLineLogFormatter extends Formatter
{
    public OneLineLogFormatter ()
    {
        this(true);
    }

    public OneLineLogFormatter (boolean showWhere)
    {
        _showWhere = showWhere;
    }

    @Override public String format (LogRecord record)
    {
        StringBuilder buf = new StringBuilder();
        synchronized (_format) {
            buf.append(_format.format(new Date(record.getMillis())));
        }
        buf.append(" ").append(record.getLevel()).append(" ");
        if (_showWhere && record.getSourceClassName() != null) {
            String cname = record.getSourceClassName();
            buf.append(cname.substring(cname.lastIndexOf('.') + 1)).append(".");
            buf.append(record.getSourceMethodName()).append(": ");
        }
        buf.append(formatMessage(record)).append(System.lineSeparator());
        if (record.getThrown() != null) {
            StringWriter trace = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(trace));
            buf.append(trace);
        }
        return buf.toString();
    }

    protected final boolean _showWhere;
    protected final SimpleDateFormat _format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
}
