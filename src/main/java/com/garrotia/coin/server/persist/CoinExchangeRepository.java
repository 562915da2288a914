package com.garrotia.coin.server.persist;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

import com.garrotia.coin.server.CoinExOffer;

/**
 * Stores the open offers and the last trade price of one coin exchange.
 */
public class CoinExchangeRepository extends DepotRepository
{
    public CoinExchangeRepository (PersistenceContext ctx, String serverId)
    {
        super(ctx);
        _serverId = serverId;
    }

    /**
     * Loads the exchange's open offers.
     */
    public List<CoinExOffer> loadAll ()
    {
        // Only offers of this exchange; other exchanges share the table.
        return from(CoinExOffer.class).where(CoinExOffer.SERVER_ID.eq(_serverId)).select();
    }

    /**
     * Inserts a new offer, assigning its id and stamping its time.
     */
    public void insert (CoinExOffer offer)
    {
        // Always overwrites the caller's exchange id, but keeps a posting time the caller set.
        offer.serverId = _serverId;
        if (offer.entered == null) {
            offer.entered = new Timestamp(System.currentTimeMillis());
        }
        // The identity column fills in offerId here, and later update and remove calls key on it.
        super.insert(offer);
    }

    /**
     * Stores the changed volume of an offer.
     */
    public void update (CoinExOffer offer)
    {
        // Writes the whole record, not only the volume.
        super.update(offer);
    }

    /**
     * Deletes an offer.
     */
    public void remove (CoinExOffer offer)
    {
        // Deletes by id only; the other fields are not checked.
        delete(CoinExOffer.getKey(offer.offerId));
    }

    /**
     * Returns the price of the last trade, or -1 if nothing has traded.
     */
    public int getLastPrice ()
    {
        CoinExLastPriceRecord rec = load(CoinExLastPriceRecord.getKey(_serverId));
        return (rec == null) ? -1 : rec.price;
    }

    /**
     * Stores the price of the last trade.
     */
    public void setLastPrice (int price)
    {
        CoinExLastPriceRecord rec = new CoinExLastPriceRecord();
        rec.serverId = _serverId;
        rec.price = price;
        // store inserts or replaces the exchange's single row.
        store(rec);
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(CoinExOffer.class);
        classes.add(CoinExLastPriceRecord.class);
    }

    /** The exchange whose offers we store. */
    protected String _serverId;
}
