// Plain stand-in for the metrics manager, written from this project's callers: makes the
// recorders named by the PulseModule and has each take a pulse every minute on the server's
// event thread; the values stay in the recorders and are sent nowhere.
package com.garrotia.pulse.server;

import java.util.ArrayList;
import java.util.List;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;

import com.samskivert.util.Interval;

import com.garrotia.presents.server.PresentsDObjectMgr;

public class PresentsPulseManager
{
    public static final long PULSE_INTERVAL = 60 * 1000L;

    public void init (String nodeName)
    {
        _nodeName = nodeName;
        for (Class<? extends PulseRecorder> rclass : _recorderClasses) {
            _recorders.add(_injector.getInstance(rclass));
        }
        new Interval(_omgr) {
            @Override public void expired () {
                long now = System.currentTimeMillis();
                for (PulseRecorder recorder : _recorders) {
                    recorder.takePulse(now);
                }
            }
        }.schedule(PULSE_INTERVAL, true);
    }

    public List<PulseRecorder> getRecorders ()
    {
        return _recorders;
    }

    protected String _nodeName;
    protected final List<PulseRecorder> _recorders = new ArrayList<PulseRecorder>();

    @Inject protected Injector _injector;
    @Inject protected PresentsDObjectMgr _omgr;
    @Inject @Named(PulseModule.RECORDERS)
    protected List<Class<? extends PulseRecorder>> _recorderClasses;
}
