package com.garrotia.projectx.client;

import com.samskivert.util.ObserverList;
import com.garrotia.presents.client.BasicDirector;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.presents.util.SafeSubscriber;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The parent class for directors that manage a distributed object.
 */
public abstract class DObjectDirector<T extends DObject>
    extends BasicDirector
    implements Subscriber<T>
{
    public static interface Observer<T extends DObject>
    {
        /**
         * Called when the object the director is managing has changed.
         */
        public void dobjectChanged (T dobj);
    }

    public DObjectDirector (ProjectXContext ctx)
    {
        super(ctx);
        _ctx = ctx;
    }

    /**
     * Adds an observer that will be notified when the distributed object managed by the director
     * changes.
     */
    public void addObserver (Observer<T> observer)
    {
        _observers.add(observer);
    }

    /**
     * Removes an observer from the list.
     */
    public void removeObserver (Observer<T> observer)
    {
        _observers.remove(observer);
    }

    /**
     * Returns the distributed object managed by the director.
     */
    public T getDObject ()
    {
        return _dobj;
    }

    // documentation inherited from interface Subscriber
    public void objectAvailable (T object)
    {
        setDObject(object);
    }

    // documentation inherited from interface Subscriber
    public void requestFailed (int oid, ObjectAccessException cause)
    {
        Log.log.warning("Failed to subscribe to dobject.", "oid", oid, cause);
    }

    // documentation inherited
    public void clientDidLogoff (Client client)
    {
        // Drops the subscription and clears the object so observers see null after logoff.
        super.clientDidLogoff(client);

        // clear out the object
        if (_safesub != null) {
            _safesub.unsubscribe(_ctx.getDObjectManager());
            _safesub = null;
        }
        // Goes through setDObject so chat sources and observers are updated too.
        setDObject(null);
    }

    // documentation inherited
    protected void clientObjectUpdated (Client client)
    {
        super.clientObjectUpdated(client);
        // Called on every client object change, since the oid may differ on the new player object.
        updateDObject();

        // add an attribute change listener if applicable
        final String attribute = getOidAttributeName();
        if (attribute == null) {
            return;
        }
        // A fresh listener on each call follows the current player object; the listener
        // resubscribes only when the named attribute changes.
        _ctx.getPlayerObject().addListener(
            new AttributeChangeListener() {
                public void attributeChanged (AttributeChangedEvent event) {
                    if (event.getName().equals(attribute)) {
                        updateDObject();
                    }
                }
            });
    }

    /**
     * Checks to see if the oid of the distributed object managed by the director has changed
     * and subscribes to the new one if so.
     */
    protected void updateDObject ()
    {
        // clean up old object if necessary
        if (_safesub != null) {
            // The old subscription is released even when the oid has not changed; resubscribing
            // yields the object again through objectAvailable.
            _safesub.unsubscribe(_ctx.getDObjectManager());
        }

        // subscribe to the new oid
        int oid = getOid();
        // An oid of zero or less means there is nothing to follow, so the object is cleared.
        if (oid > 0) {
            _safesub = new SafeSubscriber<T>(oid, this);
            _safesub.subscribe(_ctx.getDObjectManager());

        } else {
            _safesub = null;
            setDObject(null);
        }
    }

    /**
     * Sets the object being handled by the director and updates the chat director.
     */
    protected void setDObject (T dobj)
    {
        // Repeated sets of the same object neither churn chat sources nor notify observers.
        if (_dobj == dobj) {
            return;
        }
        String localtype = getLocaltype();
        if (localtype != null) {
            // The old object's chat source is removed before the new one is added, so at most one
            // is registered per director.
            if (_dobj != null) {
                _ctx.getChatDirector().removeAuxiliarySource(_dobj);
            }
            if (dobj != null) {
                _ctx.getChatDirector().addAuxiliarySource(dobj, localtype);
            }
        }
        _dobj = dobj;
        // Observers are told after _dobj is assigned so getDObject agrees with the value passed.
        _observers.apply(new ObserverList.ObserverOp<Observer<T>>() {
            public boolean apply (Observer<T> observer) {
                observer.dobjectChanged(_dobj);
                return true;
            }
        });
    }

    /**
     * Returns the name of the oid attribute in the player object that specifies the distributed
     * object id in question or <code>null</code> if changes to nothing in the player object should
     * trigger an update.
     */
    protected String getOidAttributeName ()
    {
        return null;
    }

    /**
     * Returns the updated oid of the distributed object to subscribe to, if any.
     */
    protected abstract int getOid ();

    /**
     * Returns the directorial auxiliary chat localtype, if any.
     */
    protected String getLocaltype ()
    {
        return null;
    }

    /** The application context. */
    protected ProjectXContext _ctx;

    /** The distributed object managed by the director. */
    protected T _dobj;

    /** The active subscriber, if any. */
    protected SafeSubscriber<T> _safesub;

    /** Contains a list of our observers. */
    protected ObserverList<Observer<T>> _observers = ObserverList.newFastUnsafe();
}
