package com.garrotia.projectx.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.math.Vector2f;
import com.garrotia.media.image.Colorization;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * An entry displayed on the icon map.
 */
public abstract class IconMapEntry extends SimpleStreamableObject
    implements DSet.Entry, Comparable
{
    static {
        // instantiates an entry with no icon or position; the instance is not kept
        new IconMapEntry() {
            @Override
            public final String getIcon ()
            {
                return null;
            }
            @Override
            public final Vector2f getScreenPosition (SceneView view)
            {
                return null;
            }
            @Override
            public final int compareTo (Object other)
            {
                // Forwards to the distance ordering; this instance has no icon or position, so
                // updateDistance on it always returns false.
                return super.compareDistance((IconMapEntry)other);
            }
        };
    }

    /** The unique identifier for this entry. */
    protected int _id;

    /** The squared distance; used only when sorting entries. */
    private transient float distanceSquared;

    /**
     * Creates an entry with the supplied id.
     */
    public IconMapEntry (int id)
    {
        _id = id;
    }

    /**
     * Creates an empty entry (for streaming).
     */
    public IconMapEntry ()
    {
    }

    // documentation inherited from interface DSet.Entry
    public final Comparable<?> getKey ()
    {
        // Autoboxed, so set lookups have to use an Integer key to match.
        return _id;
    }

    /**
     * Returns the identifier for this entry.
     */
    public final int getId ()
    {
        return _id;
    }

    /**
     * Returns the icon to use for this entry.
     */
    public abstract String getIcon ();

    /**
     * Returns an array of additional icons to display.
     */
    public Colorization[] getIcons (ProjectXContext ctx)
    {
        // One shared empty array is returned to every caller, so no allocation happens per call.
        return emptyIcons;
    }

    /**
     * Returns the entry's position in screen coordinates, or <code>null</code> if it has none.
     */
    public abstract Vector2f getScreenPosition (SceneView view);

    /**
     * Updates the distance on this entry to the specified screen coordinates.
     *
     * @return true if the entry has a position, false if not
     */
    public final boolean updateDistance (float sx, float sy, SceneView view)
    {
        // The position is fetched again on every call rather than cached.
        Vector2f spos = getScreenPosition(view);
        if (spos == null) {
            // distanceSquared keeps its previous value (0 on a new entry), so entries without a
            // position should be skipped before sorting.
            return false;
        }
        // With the cursor at (10,10) and the entry at (13,14), dx=-3 and dy=-4, giving a squared
        // distance of 25; the square root is never taken because the ordering is the same.
        float dx = sx - spos.x, dy = sy - spos.y;
        distanceSquared = dx*dx + dy*dy;
        return true;
    }

    /**
     * Only meaningful once updateDistance has run on both entries; the transient field resets to 0
     * after streaming.
     */
    public final int compareDistance (IconMapEntry other)
    {
        return Float.compare(this.distanceSquared, other.distanceSquared);
    }

    // from interface Comparable
    public int compareTo (Object other)
    {
        // Orders by distance, which disagrees with the id used as the DSet key, so equal distances
        // do not mean equal entries.
        return compareDistance((IconMapEntry)other);
    }

    /** The entry for an actor. */
    public static class ActorEntry extends IconMapEntry
    {
        /** The icon identifier. */
        protected String _icon;

        /**
         * Creates an actor entry.
         */
        public ActorEntry (int id, String icon)
        {
            super(id);
            _icon = icon;
        }

        /**
         * Creates an empty actor entry (for streaming).
         */
        public ActorEntry ()
        {
            super();
        }

        @Override // documentation inherited
        public String getIcon ()
        {
            return _icon;
        }

        @Override // documentation inherited
        public final Vector2f getScreenPosition (SceneView view)
        {
            com.garrotia.tudey.a.b.a_2 actor = view.getActorSprite(_id);
            // Returns null while the actor is not present in the view, so updateDistance leaves
            // this entry out.
            return (actor == null) ? null : actor.OK().mH();
        }

        @Override
        public int compareTo (Object other)
        {
            // call from the superclass
            return super.compareDistance((IconMapEntry)other);
        }
    }

    /** An entry with a fixed screen position. */
    public static class FixedEntry extends IconMapEntry
    {
        /** The icon identifier. */
        protected String _icon;

        /** The screen position. */
        protected Vector2f _trans;

        /**
         * Creates a fixed entry.
         */
        public FixedEntry (int id, String icon, Vector2f trans)
        {
            super(id);
            _icon = icon;
            _trans = trans;
        }

        /**
         * Creates an empty fixed entry (for streaming).
         */
        public FixedEntry ()
        {
            super();
        }

        @Override // documentation inherited
        public final String getIcon ()
        {
            return _icon;
        }

        @Override // documentation inherited
        public final Vector2f getScreenPosition (SceneView view)
        {
            // May be null when the entry was streamed without a position or built with a null one.
            return _trans;
        }

        @Override
        public int compareTo (Object other)
        {
            // call from the superclass
            return super.compareDistance((IconMapEntry)other);
        }
    }

    /** The array returned by {@link #getIcons} by default. */
    private static Colorization[] emptyIcons = new Colorization[0];
}
