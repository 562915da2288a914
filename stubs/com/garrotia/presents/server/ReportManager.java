// Stand-in for the server's status report generator, written from this project's callers:
// reporters registered under a type append their lines to the report of that type.
package com.garrotia.presents.server;

import java.util.ArrayList;
import java.util.List;

import com.google.inject.Singleton;

@Singleton
public class ReportManager
{
    /** Adds lines to a report. */
    public interface Reporter
    {
        void appendReport (StringBuilder buffer, long now, long sinceLast, boolean reset);
    }

    public static final String DEFAULT_TYPE = "";

    public synchronized void registerReporter (String type, Reporter reporter)
    {
        _reporters.add(new Object[] { type, reporter });
    }

    public synchronized void registerReporter (Reporter reporter)
    {
        registerReporter(DEFAULT_TYPE, reporter);
    }

    public synchronized String generateReport (String type)
    {
        long now = System.currentTimeMillis();
        StringBuilder buf = new StringBuilder();
        for (Object[] entry : _reporters) {
            if (type.equals(entry[0])) {
                ((Reporter)entry[1]).appendReport(buf, now, now - _lastReport, false);
            }
        }
        _lastReport = now;
        return buf.toString();
    }

    protected final List<Object[]> _reporters = new ArrayList<Object[]>();
    protected long _lastReport = System.currentTimeMillis();
}
