package com.garrotia.projectx.server.util;

import com.samskivert.util.Invoker;
import com.garrotia.projectx.Log;

/**
 * Handles multiple tasks that need to be performed atomically, asynchronously.
 */ 
public class TransactionUnit extends Invoker.Unit
{
    /**
     * An element of a transaction.
     */
    public static class Element
    {
        /**
         * Reserves the elements of the transaction, or fails.
         */
        public void reserve ()
            throws Exception
        {
        }

        /**
         * Releases any reserved elements.
         */
        public void unreserve ()
            throws Exception
        {
        }

        /**
         * Modifies the elements of the transaction.
         *
         * @return true if any modifications were made (this element should be persisted), false if
         * no modifications were made (this element need not be persisted).
         */
        public boolean modify ()
            throws Exception
        {
            // The default reports no change, so a transaction built only from default elements
            // finishes without posting to the invoker.
            return false;
        }

        /**
         * Undoes any modifications made to the elements.
         */
        public void unmodify ()
            throws Exception
        {
        }

        /**
         * Persists any modified elements.
         */
        public void persist ()
            throws Exception
        {
        }

        /**
         * Reverts any persisted elements.
         */
        public void unpersist ()
            throws Exception
        {
        }

        /**
         * Cleans up a completed transaction.
         */
        public void complete ()
            throws Exception
        {
        }
    }

    /**
     * Creates a transaction unit with the supplied set of elements.
     */
    public TransactionUnit (String name, Element... elements)
    {
        super(name);
        _elements = elements;
    }

    /**
     * Reserve and modify run on the calling thread; persist runs later on the invoker only when
     * some element reported a change.
     */
    public void perform (Invoker invoker)
    {
        // reserve the elements until one fails or we succeed
        int nn = _elements.length;
        // Reservation goes in element order; undo runs in reverse, so later elements are released
        // before the earlier ones they may depend on.
        for (int ii = 0; ii < nn; ii++) {
            try {
                _elements[ii].reserve();
            } catch (Exception e) {
                // free the elements we did reserve
                unreserve(ii);
                // Only the first ii elements were reserved, so only those are released; the
                // failing element is not.
                handleFailure(e);
                return;
            }
        }

        // now we've reserved the elements, modify them
        boolean persist = false;
        for (int ii = 0; ii < nn; ii++) {
            try {
                // The OR keeps going through every element, so one element that reports a change
                // is enough to make the whole transaction persist.
                persist |= _elements[ii].modify();
            } catch (Exception e) {
                // unmodify what we've modified
                unmodify(ii);
                // free the elements
                unreserve(nn);
                // The failing element's own modify is not undone, but every element is released,
                // since all were reserved.
                handleFailure(e);
                return;
            }
        }

        // then persist the modifications if necessary
        if (persist) {
            // Posting this unit runs invoke on the invoker thread and then handleResult on the
            // dobj thread.
            invoker.postUnit(this);
        } else {
            // Nothing to persist, so the result is handled right here on the calling thread with
            // _error still null.
            handleResult();
        }
    }

    /**
     * Called with success on the dobj thread.
     */
    public void handleSuccess ()
    {
    }

    /**
     * Called on failure on the dobj thread.
     */
    public void handleFailure (Exception error)
    {
    }

    @Override
    public boolean invoke ()
    {
        // persist the elements that need it
        for (int ii = 0, nn = _elements.length; ii < nn; ii++) {
            try {
                _elements[ii].persist();

            } catch (Exception e) {
                // unpersist what we've persisted
                unpersist(ii);
                // The error is kept instead of returning false so that handleResult still runs and
                // can undo and report it.
                _error = e;
                return true;
            }
        }

        return true;
    }

    @Override
    public void handleResult ()
    {
        // signal completion
        if (_error == null) {
            // An exception from complete is logged and doesn't stop the other elements or turn
            // success into failure.
            for (Element element : _elements) {
                try {
                    element.complete();
                } catch (Exception e) {
                    Log.log.warning("Caught error in complete.", e);
                }
            }
        } else {
            // unmodify these guys
            unmodify(_elements.length);
        }

        // release all the reserved elements
        unreserve(_elements.length);

        // Listeners hear of the outcome only after every element has been released.
        if (_error == null) {
            handleSuccess();
        } else {
            handleFailure(_error);
        }
    }

    /**
     * Unreserve elements that have been reserved.
     */
    protected void unreserve (int limit)
    {
        // Counts down from limit - 1 so undo mirrors the forward order; an error in one element is
        // logged and the rest still run.
        for (int ii = limit - 1; ii >= 0; ii--) {
            try {
                _elements[ii].unreserve();
            } catch (Exception e) {
                Log.log.warning("Caught exception in unreserve.", e);
            }
        }
    }

    /**
     * Unmodify elements that have been modified.
     */
    protected void unmodify (int limit)
    {
        for (int ii = limit - 1; ii >= 0; ii--) {
            try {
                _elements[ii].unmodify();
            } catch (Exception e) {
                Log.log.warning("Caught exception in unmodify.", e);
            }
        }
    }

    /**
     * Unpersist elements that have been persisted.
     */
    protected void unpersist (int limit)
    {
        for (int ii = limit - 1; ii >= 0; ii--) {
            try {
                _elements[ii].unpersist();
            } catch (Exception e) {
                Log.log.warning("Caught exception in unpersist.", e);
            }
        }
    }

    /** The elements of this transaction. */
    protected Element[] _elements;

    /** Temporarily stored exception if we failed to persist something. */
    protected Exception _error;
}
