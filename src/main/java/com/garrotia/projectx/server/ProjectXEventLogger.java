/*
 * Owns one Panopticon EventLogger, built in the constructor from ServerConfig, and forwards each
 * event to it before notifying registered observers. The observers are called synchronously on the
 * thread that calls log. shutdown only delegates to the underlying logger.
 */
package com.garrotia.projectx.server;

import com.google.inject.Singleton;
import com.samskivert.util.ObserverList;
import com.garrotia.panopticon.client.EventLogger;

/**
 * Handles logging in-game events to Panopticon.
 */
@Singleton
public class ProjectXEventLogger
{
    public interface Observer
    {
        void eventLogged (ProjectXEvent event);
    }

    public ProjectXEventLogger ()
    {
        String remote = ServerConfig.getPanopticonRemote();
        // With no remote configured, the two-argument constructor is used so events go only to the
        // local target and log; otherwise the remote is added.
        if (remote == null) {
            _logger = new EventLogger(ServerConfig.getPanopticonLocal(),
                                      ServerConfig.getPanopticonLog());
        } else {
            _logger = new EventLogger(ServerConfig.getPanopticonLocal(),
                                      remote, ServerConfig.getPanopticonLog());
        }
    }

    public void shutdown ()
    {
        _logger.shutdown();
    }

    public void log (final ProjectXEvent event)
    {
        // log the event
        _logger.log(event);

        // notify the observers
        _observers.apply(new ObserverList.ObserverOp<Observer>() {
            public boolean apply (Observer observer) {
                observer.eventLogged(event);
                // Returning true keeps the observer in the list; with ObserverList, a false return
                // would drop it after this call.
                return true;
            }
        });
    }

    public void addObserver (Observer observer)
    {
        _observers.add(observer);
    }

    public void removeObserver (Observer observer)
    {
        _observers.remove(observer);
    }

    protected EventLogger _logger;
    protected ObserverList<Observer> _observers = ObserverList.newFastUnsafe();
}
