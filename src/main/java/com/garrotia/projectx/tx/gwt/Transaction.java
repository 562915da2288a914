package com.garrotia.projectx.tx.gwt;

import com.garrotia.io.Streamable;

import java.io.Serializable;
import java.util.Date;

/**
 * A transaction log entry.
 */
public class Transaction
    implements Serializable, Streamable
{
    /**
     * The number beside each constant is its ordinal, so inserting or reordering constants changes
     * the numbers of the ones after it.
     */
    public enum EventType
    {
        SHOP, // 0
        TRADE, // 1
        MAIL_SENT, // 2
        MAIL_ACCPEPTED, // 3
        DROP, // 4
        LOOT, // 5
        REWARD; // 6
    }

    /**
     * The number beside each constant is its ordinal, as with EventType.
     */
    public enum PayloadType
    {
        CROWN, // 0
        ITEM; // 1
    }

    /** The type of event this row describes */
    public EventType eventType;

    /** The player source of the transaction. */
    public String sourceKnight;

    /** The player target of the transaction. */
    public String targetKnight;

    /** Time of the transaction */
    public Date when;

    /** The type of payload described in this transaction. */
    public PayloadType payloadType;

    /** The quantity (positive or negative) of items or crowns transacted. */
    public int quantity;

    /** The itemId associated with this payload if ITEM. */
    public long itemId;

    /** The associated itemConfigName, or null. */
    public String itemConfigName;
}
