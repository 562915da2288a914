package com.garrotia.projectx.admin.data;

import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;

/**
 * Contains information about parties and places.
 */
public class PlaceBrowserObject extends DObject
{
    /** The field name of the <code>places</code> field. */
    public static final String PLACES = "places";

    /** The field name of the <code>parties</code> field. */
    public static final String PARTIES = "parties";
    // AUTO-GENERATED: METHODS START
    /**
     * Requests that the <code>element</code> be added to the
     * <code>places</code>
     * set. The set will not change until the event is actually
     * propagated through the system.
     */
    public void addToPlaces (PlaceSummary elem)
    {
        requestEntryAdd(PLACES, places, elem);
    }

    /**
     * Requests that the entry matching the supplied key be
     * removed from the <code>places</code> set. The set will not change
     * until the event is actually propagated through the system.
     */
    public void removeFromPlaces (Comparable<?> key)
    {
        // The key must be a PlaceSummary.Key with the same ids and node name, since that is what
        // each place entry reports as its key.
        requestEntryRemove(PLACES, places, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>places</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void updatePlaces (PlaceSummary elem)
    {
        requestEntryUpdate(PLACES, places, elem);
    }

    /**
     * Requests that the <code>places</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setPlaces (DSet<PlaceSummary> value)
    {
        // The change must be requested while this.places still holds the old set, because that set
        // is passed as the old value.
        requestAttributeChange(PLACES, value, this.places);
        @SuppressWarnings("unchecked") DSet<PlaceSummary> clone =
            (value == null) ? null : value.clone();
        // The field takes value.clone() rather than value itself. A null value leaves the field
        // null.
        this.places = clone;
    }

    /**
     * Requests that the <code>element</code> be added to the
     * <code>parties</code>
     * set. The set will not change until the event is actually
     * propagated through the system.
     */
    public void addToParties (PartySummary elem)
    {
        requestEntryAdd(PARTIES, parties, elem);
    }

    /**
     * Requests that the entry matching the supplied key be
     * removed from the <code>parties</code> set. The set will not change
     * until the event is actually propagated through the system.
     */
    public void removeFromParties (Comparable<?> key)
    {
        // The key must be a PartySummary.Key with the same node name and party oid as the entry to
        // remove.
        requestEntryRemove(PARTIES, parties, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>parties</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void updateParties (PartySummary elem)
    {
        requestEntryUpdate(PARTIES, parties, elem);
    }

    /**
     * Requests that the <code>parties</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setParties (DSet<PartySummary> value)
    {
        // The change must be requested while this.parties still holds the old set, because that
        // set is passed as the old value.
        requestAttributeChange(PARTIES, value, this.parties);
        @SuppressWarnings("unchecked") DSet<PartySummary> clone =
            (value == null) ? null : value.clone();
        // The field takes value.clone() rather than value itself. A null value leaves the field
        // null.
        this.parties = clone;
    }
    // AUTO-GENERATED: METHODS END

    /** The place browser information. */
    public DSet<PlaceSummary> places = DSet.newDSet();

    /** The party browser information. */
    public DSet<PartySummary> parties = DSet.newDSet();
}
