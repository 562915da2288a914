package com.garrotia.projectx.trade.data;

import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.item.data.Item;

/**
 * Represents a trade between two players.
 */
public class TradeObject extends DObject
{
    // AUTO-GENERATED: FIELDS START
    /** The field name of the <code>tradeService</code> field. */
    public static final String TRADE_SERVICE = "tradeService";

    /** The field name of the <code>firstItems</code> field. */
    public static final String FIRST_ITEMS = "firstItems";

    /** The field name of the <code>secondItems</code> field. */
    public static final String SECOND_ITEMS = "secondItems";

    /** The field name of the <code>crowns</code> field. */
    public static final String CROWNS = "crowns";

    /** The field name of the <code>crystal</code> field. */
    public static final String CRYSTAL = "crystal";

    /** The field name of the <code>revision</code> field. */
    public static final String REVISION = "revision";

    /** The field name of the <code>accepted</code> field. */
    public static final String ACCEPTED = "accepted";

    /** The field name of the <code>completed</code> field. */
    public static final String COMPLETED = "completed";
    // AUTO-GENERATED: FIELDS END

    /** The trade service. */
    public TradeMarshaller tradeService;

    /** The first set of items to trade. */
    public DSet<Item> firstItems;

    /** The second set of items to trade. */
    public DSet<Item> secondItems;

    /** The number of crowns to trade. */
    public int[] crowns;

    /** The crystal amount. */
    public int[] crystal;

    /** The revision, updated when either party changes the trade. */
    public int revision;

    /** The revision of the accepted trade for each player. */
    public int[] accepted;

    /** If the trade has been completed. */
    public boolean completed;

    /**
     * Returns the proper set for the specified index.
     */
    public DSet<Item> getItems (int idx)
    {
        // Any index other than 0 selects the second player's set. Callers pass only 0 or 1.
        return (idx == 0) ? firstItems : secondItems;
    }

    /**
     * Adds to the proper set for the specified index.
     */
    public void addToItems (int idx, Item item)
    {
        if (idx == 0) {
            addToFirstItems(item);
        } else {
            addToSecondItems(item);
        }
    }

    /**
     * Removes from the proper set for the specified index.
     */
    public void removeFromItems (int idx, Comparable<?> key)
    {
        if (idx == 0) {
            removeFromFirstItems(key);
        } else {
            removeFromSecondItems(key);
        }
    }

    /**
     * Updates the proper set for the specified index.
     */
    public void updateItems (int idx, Item item)
    {
        if (idx == 0) {
            updateFirstItems(item);
        } else {
            updateSecondItems(item);
        }
    }

    /**
     * Checks if the specified player has accepted the current revision of the trade.
     */
    public boolean isReady (int idx)
    {
        // The accepted entries start at 0 and the revision starts at 1, so no player is ready
        // until they accept the current revision.
        return accepted[idx] == revision;
    }

    /**
     * Checks if both players have accepted the current revision of the trade.
     */
    public boolean bothReady ()
    {
        // Any change that bumps the revision clears both acceptances at once. Once this is true,
        // the manager refuses further edits.
        return accepted[0] == revision && accepted[1] == revision;
    }

    /**
     * Determines if the trade is empty.
     */
    public boolean isEmpty ()
    {
        // Currency is compared by net difference. Equal offers, for example 50 crowns against 50,
        // cancel out and count as empty, as long as no items are offered.
        return firstItems.size() == 0 && secondItems.size() == 0
            && crowns[0] - crowns[1] == 0 && crystal[0] - crystal[1] == 0;
    }

    // AUTO-GENERATED: METHODS START
    /**
     * Requests that the <code>tradeService</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setTradeService (TradeMarshaller value)
    {
        // The old value is captured first so the change event carries both the old and new values.
        TradeMarshaller ovalue = this.tradeService;
        requestAttributeChange(
            TRADE_SERVICE, value, ovalue);
        this.tradeService = value;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>firstItems</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void addToFirstItems (Item elem)
    {
        // The local set is not changed here. It changes only when the event is dispatched.
        requestEntryAdd(FIRST_ITEMS, firstItems, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>firstItems</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromFirstItems (Comparable<?> key)
    {
        requestEntryRemove(FIRST_ITEMS, firstItems, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>firstItems</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void updateFirstItems (Item elem)
    {
        requestEntryUpdate(FIRST_ITEMS, firstItems, elem);
    }

    /**
     * Requests that the <code>firstItems</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setFirstItems (DSet<Item> value)
    {
        DSet<Item> ovalue = this.firstItems;
        // The request is made with the caller's set, then a clone is stored. Later changes the
        // caller makes to its own set do not alter this object's copy.
        requestAttributeChange(
            FIRST_ITEMS, value, ovalue);
        if (value != null) {
            value = value.clone();
        }
        this.firstItems = value;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>secondItems</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void addToSecondItems (Item elem)
    {
        requestEntryAdd(SECOND_ITEMS, secondItems, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>secondItems</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromSecondItems (Comparable<?> key)
    {
        requestEntryRemove(SECOND_ITEMS, secondItems, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>secondItems</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void updateSecondItems (Item elem)
    {
        requestEntryUpdate(SECOND_ITEMS, secondItems, elem);
    }

    /**
     * Requests that the <code>secondItems</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setSecondItems (DSet<Item> value)
    {
        DSet<Item> ovalue = this.secondItems;
        requestAttributeChange(
            SECOND_ITEMS, value, ovalue);
        if (value != null) {
            value = value.clone();
        }
        this.secondItems = value;
    }

    /**
     * Requests that the <code>crowns</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setCrowns (int[] value)
    {
        int[] ovalue = this.crowns;
        requestAttributeChange(
            CROWNS, value, ovalue);
        if (value != null) {
            // The array is cloned after the request, so the stored array is separate from the
            // caller's.
            value = (int[])value.clone();
        }
        this.crowns = value;
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>crowns</code> field be set to the specified value.
     * The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients)
     * will apply the value change when they received the attribute
     * changed notification.
     */
    public void setCrownsAt (int value, int index)
    {
        // The index must be 0 or 1, because the arrays are created with length 2. Any other index
        // throws before an event is sent.
        int ovalue = this.crowns[index];
        requestElementUpdate(
            CROWNS, index, Integer.valueOf(value), Integer.valueOf(ovalue));
        // The local element is updated right away. Readers on the server see the new value before
        // the event is dispatched.
        this.crowns[index] = value;
    }

    /**
     * Requests that the <code>crystal</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setCrystal (int[] value)
    {
        int[] ovalue = this.crystal;
        requestAttributeChange(
            CRYSTAL, value, ovalue);
        if (value != null) {
            value = (int[])value.clone();
        }
        this.crystal = value;
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>crystal</code> field be set to the specified value.
     * The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients)
     * will apply the value change when they received the attribute
     * changed notification.
     */
    public void setCrystalAt (int value, int index)
    {
        int ovalue = this.crystal[index];
        requestElementUpdate(
            CRYSTAL, index, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.crystal[index] = value;
    }

    /**
     * Requests that the <code>revision</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setRevision (int value)
    {
        // Setters that run inside a manager transaction are sent together with the revision bump.
        int ovalue = this.revision;
        requestAttributeChange(
            REVISION, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.revision = value;
    }

    /**
     * Requests that the <code>accepted</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setAccepted (int[] value)
    {
        int[] ovalue = this.accepted;
        requestAttributeChange(
            ACCEPTED, value, ovalue);
        if (value != null) {
            value = (int[])value.clone();
        }
        this.accepted = value;
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>accepted</code> field be set to the specified value.
     * The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients)
     * will apply the value change when they received the attribute
     * changed notification.
     */
    public void setAcceptedAt (int value, int index)
    {
        int ovalue = this.accepted[index];
        requestElementUpdate(
            ACCEPTED, index, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.accepted[index] = value;
    }

    /**
     * Requests that the <code>completed</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setCompleted (boolean value)
    {
        boolean ovalue = this.completed;
        requestAttributeChange(
            COMPLETED, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.completed = value;
    }
    // AUTO-GENERATED: METHODS END
}
