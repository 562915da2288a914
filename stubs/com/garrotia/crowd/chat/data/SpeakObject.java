// Stand-in for an object that chat can be delivered on, written from this project's callers.
package com.garrotia.crowd.chat.data;

import com.garrotia.util.Name;

public interface SpeakObject
{
    /** An operation applied to each body that listens to the object. */
    public interface ListenerOp
    {
        /** Applies to a listener known by body oid. */
        void apply (int bodyOid);

        /** Applies to a listener known by name. */
        void apply (Name username);
    }

    /** Applies the operation to each listening body. */
    void applyToListeners (ListenerOp op);
}
