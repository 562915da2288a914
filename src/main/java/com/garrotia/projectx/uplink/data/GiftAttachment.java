package com.garrotia.projectx.uplink.data;

/**
 * The attachment sent with a gift.
 */
public class GiftAttachment extends MultiAttachment
{
    /** The id of the gift. */
    public int giftId;

    /** Whether the gift is a starter pack. */
    public boolean starterPack;

    /** Whether the gift is a battle pack. */
    public boolean battlePack;
}
