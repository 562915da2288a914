// Stand-in for the server's daily job scheduler, written from this project's callers: runs each
// job on a timer thread every day at the given hour (local time).
package com.garrotia.cron.server;

import java.util.Calendar;

import com.google.inject.Singleton;

import com.samskivert.util.Interval;
import com.samskivert.util.Logger;

@Singleton
public class CronLogic
{
    public void scheduleAt (int hour, final String name, final Runnable job)
    {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DATE, 1);
        }
        new Interval() {
            @Override public void expired () {
                try {
                    job.run();
                } catch (Throwable t) {
                    log.warning("Cron job failed", "name", name, t);
                }
            }
        }.schedule(next.getTimeInMillis() - System.currentTimeMillis(), DAY);
    }

    protected static final long DAY = 24 * 60 * 60 * 1000L;
    protected static final Logger log = Logger.getLogger(CronLogic.class);
}
