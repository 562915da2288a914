package com.garrotia.projectx.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

import com.garrotia.projectx.data.CatalogPurchase;

/**
 * Stores a knight's purchase of a limited catalog good.
 */
public class KnightCatalogRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<KnightCatalogRecord> _R = KnightCatalogRecord.class;
    public static final ColumnExp<Integer> KNIGHT_ID = colexp(_R, "knightId");
    public static final ColumnExp<String> CATALOG = colexp(_R, "catalog");
    public static final ColumnExp<String> GOOD = colexp(_R, "good");
    public static final ColumnExp<Long> EXPIRES = colexp(_R, "expires");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The purchasing knight. */
    @Id public int knightId;

    /** The catalog. */
    @Id public String catalog;

    /** The good within the catalog. */
    @Id public String good;

    /** When the purchase expires (epoch millis). */
    public long expires;

    /** The number purchased. */
    public int purchased;

    /**
     * Copies every stored field of the purchase. The knight id is taken separately and completes
     * the key (knightId, catalog, good), so storing this record replaces any earlier row for the
     * same good.
     */
    public KnightCatalogRecord (int knightId, CatalogPurchase cp)
    {
        this.knightId = knightId;
        catalog = cp.catalog;
        good = cp.good;
        expires = cp.expires;
        purchased = cp.purchased;
    }

    /**
     * Creates a blank record.
     */
    public KnightCatalogRecord ()
    {
    }

    /**
     * Creates the purchase that this record stores.
     */
    public CatalogPurchase toCP ()
    {
        // The knight id is not carried over; the returned purchase holds only catalog, good,
        // expiry and count.
        CatalogPurchase cp = new CatalogPurchase();
        cp.catalog = catalog;
        cp.good = good;
        cp.expires = expires;
        cp.purchased = purchased;
        return cp;
    }

    // AUTO-GENERATED: METHODS START
    public static Key<KnightCatalogRecord> getKey (int knightId, String catalog, String good)
    {
        // The key values must follow the order given to registerKeyFields: knight, catalog, good.
        return newKey(_R, knightId, catalog, good);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(KNIGHT_ID, CATALOG, GOOD); }
}
