// Plain stand-in for the bug report sender, written from this project's callers: no report
// service is reached; a submission fails with an IOException, reported to the caller (for the
// asynchronous form, to the listener on the run queue).
package com.garrotia.hemiptera.util;

import java.io.IOException;
import java.net.URL;

import com.samskivert.util.ResultListener;
import com.samskivert.util.RunQueue;

import com.garrotia.hemiptera.data.Report;

public class SendReportUtil
{
    public static Object submitReport (URL submitURL, Report report, String[] logfiles)
        throws IOException
    {
        throw new IOException("No bug report service is available");
    }

    public static void submitReportAsync (final URL submitURL, final Report report,
                                          final String[] logfiles, final RunQueue rqueue,
                                          final ResultListener<Object> listener)
    {
        rqueue.postRunnable(new Runnable() {
            public void run () {
                try {
                    listener.requestCompleted(submitReport(submitURL, report, logfiles));
                } catch (IOException ioe) {
                    listener.requestFailed(ioe);
                }
            }
        });
    }
}
