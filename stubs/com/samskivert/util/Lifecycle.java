// Stand-in for the maker's server lifecycle, written from this project's callers: components
// added to it are initialized on init() and shut down, in reverse order, on shutdown().
package com.samskivert.util;

import java.util.ArrayList;
import java.util.List;

import com.google.inject.Singleton;

@Singleton
public class Lifecycle
{
    public interface BaseComponent
    {
    }

    public interface InitComponent extends BaseComponent
    {
        void init ();
    }

    public interface ShutdownComponent extends BaseComponent
    {
        void shutdown ();
    }

    public interface Component extends InitComponent, ShutdownComponent
    {
    }

    public synchronized void addComponent (BaseComponent comp)
    {
        _comps.add(comp);
        if (_initialized && comp instanceof InitComponent) {
            ((InitComponent)comp).init();
        }
    }

    public synchronized void removeComponent (BaseComponent comp)
    {
        _comps.remove(comp);
    }

    public void init ()
    {
        List<BaseComponent> comps;
        synchronized (this) {
            _initialized = true;
            comps = new ArrayList<BaseComponent>(_comps);
        }
        for (BaseComponent comp : comps) {
            if (comp instanceof InitComponent) {
                ((InitComponent)comp).init();
            }
        }
    }

    public void shutdown ()
    {
        List<BaseComponent> comps;
        synchronized (this) {
            if (_shutdown) {
                return;
            }
            _shutdown = true;
            comps = new ArrayList<BaseComponent>(_comps);
        }
        for (int ii = comps.size() - 1; ii >= 0; ii--) {
            if (comps.get(ii) instanceof ShutdownComponent) {
                ((ShutdownComponent)comps.get(ii)).shutdown();
            }
        }
    }

    public synchronized boolean isShuttingDown ()
    {
        return _shutdown;
    }

    protected final List<BaseComponent> _comps = new ArrayList<BaseComponent>();
    protected boolean _initialized, _shutdown;
}
