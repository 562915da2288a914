// Stand-in for the maker's observer list, written from this project's callers: apply() hands
// each observer to the op on a snapshot (so observers may be added or removed meanwhile), drops
// those for which the op returns false and logs an op that throws. Short names: gf =
// newFastUnsafe, a = apply, b_2 = an op over plain objects.
package com.samskivert.util;

import java.util.ArrayList;

public class ObserverList<T> extends ArrayList<T>
{
    public interface ObserverOp<T>
    {
        /** Returns false to remove the observer from the list. */
        boolean apply (T observer);
    }

    public interface b_2 extends ObserverOp<Object>
    {
    }

    public static <T> ObserverList<T> newFastUnsafe ()
    {
        return new ObserverList<T>();
    }

    /**
     * Same list as newFastUnsafe in this stub; the library's two factories set different
     * notification policies.
     */
    public static <T> ObserverList<T> newSafeInOrder ()
    {
        return new ObserverList<T>();
    }

    public static <T> ObserverList<T> gf ()
    {
        return newFastUnsafe();
    }

    public void apply (ObserverOp<? super T> op)
    {
        for (T observer : new ArrayList<T>(this)) {
            try {
                if (!op.apply(observer)) {
                    remove(observer);
                }
            } catch (Throwable t) {
                Logger.getLogger(ObserverList.class).warning(
                    "Observer choked during notification", "op", op, "observer", observer, t);
            }
        }
    }

    public void a (ObserverOp<? super T> op)
    {
        apply(op);
    }
}
