package com.garrotia.projectx.admin.client;

import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.ClientAdapter;
import com.garrotia.presents.dobj.ChangeListener;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.presents.util.SafeSubscriber;
import com.garrotia.projectx.admin.Log;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Provides a base class for subscribing tools.
 */
public abstract class SubscriberTool<T extends DObject>
    extends AdminTool
    implements Subscriber<T>, ChangeListener
{
    /**
     * Creates a new subscriber tool.
     */
    public SubscriberTool (ProjectXContext ctx, AdminDashboard dashboard, String name)
    {
        super(ctx, dashboard, name);
    }

    // documentation inherited from interface Subscriber<T>
    public void objectAvailable (T object)
    {
        // Subclasses that override this call super first so _dobj is set before they use it.
        _dobj = object;
    }

    // documentation inherited from interface Subscriber<T>
    public void requestFailed (int oid, ObjectAccessException cause)
    {
        Log.log.warning("Failed to subscribe to distributed object.", "oid", oid, cause);
    }

    @Override // documentation inherited
    public void addNotify ()
    {
        super.addNotify();
        // If the tool is shown before logon, subscribing waits for clientDidLogon on the observer
        // below.
        if (_ctx.getClient().isLoggedOn()) {
            subscribe();
        }
        // The observer then keeps the subscription following logon and logoff while the tool is
        // displayed.
        _ctx.getClient().addClientObserver(_clientobs);
    }

    @Override // documentation inherited
    public void removeNotify ()
    {
        super.removeNotify();
        // The tool unsubscribes only while logged on, since logoff has already unsubscribed
        // through the observer.
        if (_ctx.getClient().isLoggedOn()) {
            unsubscribe();
        }
        _ctx.getClient().removeClientObserver(_clientobs);
    }

    /**
     * Subscribes to the appropriate distributed object.
     */
    protected void subscribe ()
    {
        // This tool serves as both subscriber and change listener for the object.
        _safesub = new SafeSubscriber<T>(getOid(), this, this);
        _safesub.subscribe(_ctx.getDObjectManager());
    }

    /**
     * Unsubscribes from the appropriate distributed object.
     */
    protected void unsubscribe ()
    {
        _safesub.unsubscribe(_ctx.getDObjectManager());
        // After this _dobj stays null until the next objectAvailable.
        _dobj = null;
    }

    /**
     * Returns the oid of the object to which we should subscribe.
     */
    protected abstract int getOid ();

    /** Used to detect logon/logoff. */
    protected ClientAdapter _clientobs = new ClientAdapter() {
        @Override
        public void clientDidLogon (Client client) {
            subscribe();
        }
        @Override
        public void clientDidLogoff (Client client) {
            unsubscribe();
        }
    };

    /** Used to subscribe to the appropriate distributed object. */
    protected SafeSubscriber<T> _safesub;

    /** The distributed object to which we've subscribed. */
    protected T _dobj;
}
