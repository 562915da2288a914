// Short name for SendReportUtil used by this project's callers (a = submitReportAsync).
package com.garrotia.hemiptera.a;

import java.net.URL;

import com.samskivert.util.ResultListener;
import com.samskivert.util.RunQueue;

import com.garrotia.hemiptera.data.Report;
import com.garrotia.hemiptera.util.SendReportUtil;

public class b_2 extends SendReportUtil
{
    public static void a (URL submitURL, Report report, String[] logfiles, RunQueue rqueue,
                          ResultListener<Object> listener)
    {
        submitReportAsync(submitURL, report, logfiles, rqueue, listener);
    }
}
