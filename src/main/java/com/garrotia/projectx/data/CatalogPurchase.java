/*
 * Records one catalog purchase, which can be streamed and cloned, and uses a dirty flag to decide
 * whether the record needs saving to the database.
 */
package com.garrotia.projectx.data;

import com.garrotia.io.Streamable;

/**
 * Detail information about a catalog purchase.
 */
public class CatalogPurchase
    implements Cloneable, Streamable
{
    public String catalog;

    public String good;

    public long expires;

    public int purchased;

    public void setDirty (boolean dirty)
    {
        _dirty = dirty;
    }

    public boolean updateDB ()
    {
        // Both conditions must hold; for example, a dirty purchase whose expiry time has passed
        // still returns false.
        return _dirty && !isExpired();
    }

    public boolean isExpired ()
    {
        // Reads expires as milliseconds since the epoch, matching System.currentTimeMillis.
        return expires < System.currentTimeMillis();
    }

    @Override public CatalogPurchase clone ()
    {
        try {
            return (CatalogPurchase)super.clone();
        } catch (CloneNotSupportedException cnse) {
            // Cannot occur, because the class implements Cloneable; the clone is a shallow field
            // copy.
            throw new AssertionError(cnse);
        }
    }

    @Override public String toString ()
    {
        return "catalog=" + catalog + ", good=" + good + ", purchased=" + purchased;
    }

    /** Whether this purchase needs to be updated in the database. */
    protected boolean _dirty;
}
