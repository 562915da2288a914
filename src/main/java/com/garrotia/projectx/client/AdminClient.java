package com.garrotia.projectx.client;

import com.samskivert.util.ObserverList;
import com.garrotia.presents.b.c_2;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.projectx.ProjectXLog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Maintains a subscription to a distributed object and notifies observers when it changes.
 */
public abstract class AdminClient <T extends DObject>
    extends com.garrotia.presents.client.BasicDirector
    implements com.garrotia.presents.dobj.s<T>
{
    public AdminClient (ProjectXContext ctx)
    {
        super(ctx);
        _ctx = ctx;
    }

    public static interface AdminListener <T extends DObject>
    {
        void dObjectChanged (T dobj);
    }

    /**
     * Adds the specified observer to receive notification when our DObject is created
     * or destroyed.
     */
    public void addObserver (AdminListener<T> observer)
    {
        _observers.add(observer);
    }

    /**
     * Remove the specified observer's subscription to changes to our DObject.
     */
    public void removeObserver (AdminListener<T> observer)
    {
        _observers.remove(observer);
    }

    /**
     * Return our distrib object, or null if none is available
     * yet or it hasn't been subscribed to yet
     */
    public T getDObject ()
    {
        return _dobj;
    }

    /**
     * Returns the local name under which to register the object, or null to register none.
     */
    protected String getLocalName ()
    {
        return null;
    }

    /**
     * Return the name of the player attribute whose changes trigger a resubscription,
     * or null for none.
     */
    protected String getAttributeName ()
    {
        return null;
    }

    /**
     * Returns the oid of the object to subscribe to, or zero or less for none.
     */
    protected abstract int getSubscribeOid ();

    // from interface s
    public final void a (T object)
    {
        setDObject(object);
    }

    // from interface s
    public final void a (int oid, ObjectAccessException cause)
    {
        ProjectXLog.log.warning("Failed to subscribe to dobject.", "oid", oid, cause);
    }

    /**
     * Called to refresh our subscription to the dobject if applicable.
     */
    protected final void refreshSubscription ()
    {
        // The old subscription is released before a new one is made, so at most one is held.
        if (_safesub != null) {
            _safesub.unsubscribe(_ctx.getDObjectManager());
        }
        int subscribeOid = getSubscribeOid();
        // An oid of zero or less means no object: the object is cleared and observers are told it
        // is null.
        if (subscribeOid > 0) {
            _safesub = new c_2<T>(subscribeOid, this);
            _safesub.subscribe(_ctx.getDObjectManager());
        } else {
            _safesub = null;
            setDObject(null);
        }
    }

    @Override
    public final void a (Client client)
    {
        // When this client callback runs, the subscription is dropped and observers get null.
        super.a(client);

        if (_safesub != null) {
            _safesub.unsubscribe(_ctx.getDObjectManager());
            _safesub = null;
        }
        setDObject(null);
    }

    @Override
    protected void g (Client client)
    {
        super.g(client);

        refreshSubscription();

        // When an attribute name is given, each change to it on the player object resubscribes,
        // which reads getSubscribeOid() again.
        final String attributeName = getAttributeName();
        if (attributeName == null) {
            return;
        }
        _ctx.uk().addListener(new com.garrotia.presents.dobj.c_2() {
            public final void a (AttributeChangedEvent event) {
                if (event.getName().equals(attributeName)) {
                    refreshSubscription();
                }
            }
        });
    }

    protected void setDObject (final T dobj)
    {
        // Setting the same reference does nothing, so observers are not notified twice.
        if (_dobj == dobj) {
            return;
        }

        // move the local name registration to the new object
        String localName = getLocalName();
        // The old object is unregistered before the new one is registered under the same local
        // name.
        if (localName != null) {
            if (_dobj != null) {
                _ctx.getChatDirector().removeAuxiliarySource(_dobj);
            }
            if (dobj != null) {
                _ctx.getChatDirector().addAuxiliarySource(dobj, localName);
            }
        }
        // Assigned before observers run, so getDObject() inside a callback returns the new object.
        _dobj = dobj;

        // notify our observers
        _observers.a(new ObserverList.b_2() {
            public final boolean apply (Object observer) {
                ((AdminListener<T>)observer).dObjectChanged(_dobj);
                // Returning true keeps the observer in the list.
                return true;
            }
        });
    }

    protected T _dobj;
    public ProjectXContext _ctx;
    private c_2<T> _safesub;

    /** The list of observers we notify when the dobject changes. */
    private ObserverList<AdminListener<T>> _observers = ObserverList.gf();
}
