// Stand-in for the framework's server class, written from this project's callers: Guice builds
// the managers, init() starts the invokers and the lifecycle, and run() runs the object
// manager's event loop until the server is shut down. Game clients don't connect over sockets
// here, so no acceptor is bound.
package com.garrotia.presents.server;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import com.samskivert.util.Invoker;
import com.samskivert.util.Lifecycle;
import com.samskivert.util.RunQueue;

import com.garrotia.nio.conman.ServerSocketChannelAcceptor;
import com.garrotia.presents.annotation.AuthInvoker;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.dobj.DObjectManager;
import com.garrotia.presents.dobj.RootDObjectManager;
import com.garrotia.presents.server.net.PresentsConnectionManager;

public class PresentsServer
{
    /** Binds the framework's server services. */
    public static class PresentsModule extends AbstractModule
    {
        @Override
        protected void configure ()
        {
            bind(DObjectManager.class).to(PresentsDObjectMgr.class);
            bind(RootDObjectManager.class).to(PresentsDObjectMgr.class);
            bind(RunQueue.class).to(PresentsDObjectMgr.class);
        }

        @Provides @Singleton @MainInvoker
        protected Invoker provideMainInvoker (PresentsDObjectMgr omgr)
        {
            return new Invoker("presents.Invoker", (RunQueue)omgr);
        }

        @Provides @Singleton @AuthInvoker
        protected Invoker provideAuthInvoker (PresentsDObjectMgr omgr)
        {
            return new Invoker("presents.AuthInvoker", (RunQueue)omgr);
        }
    }

    /** Starts the invokers and initializes the lifecycle's components. */
    public void init (Injector injector)
        throws Exception
    {
        _injector = injector;
        _invoker.start();
        _authInvoker.start();
        _lifecycle.init();
    }

    /** Runs the event loop on this thread until the server shuts down. */
    public void run ()
    {
        _omgr.run();
    }

    /** Shuts the server down from the event thread. */
    public void queueShutdown ()
    {
        _omgr.postRunnable(new Runnable() {
            public void run () {
                _lifecycle.shutdown();
            }
        });
    }

    @Inject
    protected void addShutdowner (Lifecycle cycle)
    {
        // the last component to shut down stops the invokers, and then the event loop
        cycle.addComponent(new Lifecycle.ShutdownComponent() {
            public void shutdown () {
                _omgr.postRunnable(new Runnable() {
                    public void run () {
                        stopInvokers();
                    }
                });
            }
        });
    }

    protected void stopInvokers ()
    {
        _invoker.shutdown();
        _authInvoker.shutdown();
        Thread waiter = new Thread("presents.ShutdownWaiter") {
            @Override public void run () {
                try {
                    _invoker.join();
                    _authInvoker.join();
                } catch (InterruptedException ie) {
                    // stop waiting
                }
                _omgr.postRunnable(new Runnable() {
                    public void run () {
                        invokerDidShutdown();
                        _omgr.shutdown();
                    }
                });
            }
        };
        waiter.setDaemon(true);
        waiter.start();
    }

    /** Called on the event thread once the invokers have finished their work. */
    protected void invokerDidShutdown ()
    {
    }

    protected String getBindHostname ()
    {
        return null;
    }

    protected int[] getListenPorts ()
    {
        // Empty in this stub; the real server returns its default ports.
        return new int[0];
    }

    protected ServerSocketChannelAcceptor createSocketAcceptor ()
    {
        return new ServerSocketChannelAcceptor(getBindHostname(), getListenPorts(), _conmgr);
    }

    protected Injector _injector;

    @Inject protected Lifecycle _lifecycle;
    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected PresentsConnectionManager _conmgr;
    @Inject protected ClientManager _clmgr;
    @Inject protected InvocationManager _invmgr;
    @Inject protected ReportManager _repmgr;
    @Inject @MainInvoker protected Invoker _invoker;
    @Inject @AuthInvoker protected Invoker _authInvoker;
}
