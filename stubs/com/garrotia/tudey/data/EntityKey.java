// Stand-in for the engine's EntityKey, written from this project's callers: identifies an
// entity of a scene (an actor by id, or an entry by its key).
package com.garrotia.tudey.data;

import com.garrotia.io.Streamable;

public abstract class EntityKey implements Streamable
{
    /** The key of an actor. */
    public static class Actor extends EntityKey
    {
        public Actor (int id)
        {
            _id = id;
        }

        public int getId () { return _id; }

        @Override
        public boolean equals (Object other)
        {
            return other instanceof Actor && ((Actor)other)._id == _id;
        }

        @Override
        public int hashCode () { return _id; }

        @Override
        public String toString () { return "actor " + _id; }

        protected int _id;
    }

    /** The key of a scene entry. */
    public static class Entry extends EntityKey
    {
        public Entry (Object key)
        {
            _key = key;
        }

        public Object getKey () { return _key; }

        @Override
        public boolean equals (Object other)
        {
            return other instanceof Entry && ((Entry)other)._key.equals(_key);
        }

        @Override
        public int hashCode () { return _key.hashCode(); }

        @Override
        public String toString () { return "entry " + _key; }

        protected Object _key;
    }
}
