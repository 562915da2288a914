// Stand-in for the server's reboot scheduler, written from this project's callers: a scheduled
// reboot broadcasts warnings at the listed minutes before it and then shuts the server down.
package com.garrotia.presents.server;

import com.samskivert.util.Interval;

import com.garrotia.presents.dobj.RootDObjectManager;
import com.garrotia.util.MessageBundle;

public abstract class RebootManager
{
    /** The minutes before a reboot at which a warning is broadcast. */
    public static final int[] WARNINGS = { 30, 20, 15, 10, 5, 2, 1 };

    protected RebootManager (PresentsServer server, RootDObjectManager omgr)
    {
        _server = server;
        _omgr = omgr;
    }

    /** Schedules a reboot at the given time (millis); a time of 0 cancels it. */
    public void scheduleReboot (long rebootTime, String initiator)
    {
        _nextReboot = rebootTime;
        _initiator = initiator;
        if (_interval != null) {
            _interval.cancel();
            _interval = null;
        }
        if (rebootTime <= 0) {
            return;
        }
        _interval = _omgr.newInterval(new Runnable() {
            public void run () {
                check();
            }
        });
        _interval.schedule(1000L, true);
    }

    protected void check ()
    {
        long left = _nextReboot - System.currentTimeMillis();
        if (left <= 0) {
            _interval.cancel();
            _interval = null;
            broadcast("m.rebooting_now");
            _server.queueShutdown();
            return;
        }
        int minutes = (int)((left + 59999L) / 60000L);
        if (minutes != _lastWarning) {
            for (int warning : WARNINGS) {
                if (warning == minutes) {
                    _lastWarning = minutes;
                    String custom = getCustomRebootMessage();
                    broadcast(custom != null ? custom : MessageBundle.tcompose("m.reboot_warning", minutes));
                }
            }
        }
    }

    protected abstract void broadcast (String message);

    protected String getCustomRebootMessage ()
    {
        return null;
    }

    /** Days between regular reboots, or -1 for none. */
    protected abstract int getDayFrequency ();

    /**
     * None of these three is read in this stub, so no regular reboot is ever scheduled; the real
     * manager schedules one from them.
     */
    protected abstract int getRebootHour ();

    protected abstract boolean getSkipWeekends ();

    protected final PresentsServer _server;
    protected final RootDObjectManager _omgr;
    protected long _nextReboot;
    protected String _initiator;
    protected int _lastWarning = -1;
    protected Interval _interval;
}
