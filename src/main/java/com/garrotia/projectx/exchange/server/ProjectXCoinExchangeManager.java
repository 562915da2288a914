package com.garrotia.projectx.exchange.server;

import java.util.List;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.util.Invoker;
import com.samskivert.util.ResultListener;

import com.garrotia.coin.data.CoinExOfferInfo;
import com.garrotia.coin.server.CoinExOffer;
import com.garrotia.coin.server.CoinExchangeManager;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.util.Name;

import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.exchange.client.ExchangeService;
import com.garrotia.projectx.exchange.data.ConsolidatedOffer;
import com.garrotia.projectx.exchange.data.ExchangeMarshaller;
import com.garrotia.projectx.exchange.data.ExchangeObject;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.server.KnightManager;
import com.garrotia.projectx.server.ProjectXCoinManager;

/**
 * Runs the game's coin exchange, where knights trade energy (coins) for crowns. The exchange's
 * book is kept on the lead node, to which the player requests are relayed; each node publishes
 * an exchange object with the best consolidated offers.
 */
@Singleton
public class ProjectXCoinExchangeManager extends CoinExchangeManager
    implements ExchangeProvider
{
    @Inject public ProjectXCoinExchangeManager (PersistenceContext ctx)
    {
        // EXCHANGE_ID names this game's exchange to the base manager.
        super(ctx, EXCHANGE_ID);
    }

    /**
     * Creates the exchange object, loads the book and schedules (on the lead node) the deletion of
     * expired offers.
     */
    public void init ()
    {
        // Created and registered before anything else, since updatePublishedInfo writes to it.
        _exobj = new ExchangeObject();
        // Registering yields the marshaller through which clients call this manager.
        _exobj.exchangeService = _invmgr.registerProvider(this, ExchangeMarshaller.class);
        _omgr.registerObject(_exobj);

        init(_coinmgr, _invoker, ProjectXCoinManager.getAuditLogger(), OFFERS_SHOWN);
        // Publishes both sides once after the book is loaded; a last price of -1 leaves the
        // published one at its default.
        updatePublishedInfo(true, true, _lastPrice);

        // The deletion is scheduled only through the lead node, which keeps the book.
        _peermgr.addLeadInterval(new ProjectXPeerManager.LeadInterval(_omgr) {
            @Override public void schedule () {
                schedule(PERIODIC_DELETE_START_INTERVAL, PERIODIC_DELETE_REPEAT_INTERVAL);
            }
            @Override public void expired () {
                periodicDeleteOffers();
            }
        });
    }

    /**
     * Returns the exchange object to which clients subscribe.
     */
    public ExchangeObject getExchangeObject ()
    {
        return _exobj;
    }

    /**
     * Returns the open bids (or asks) posted by the named knight.
     */
    public CoinExOfferInfo[] getPlayerOffers (String gameName, boolean buy)
    {
        List<CoinExOfferInfo> infos = Lists.newArrayList();
        // Scans a whole side of the book; a knight with no offers gets an empty array.
        for (CoinExOffer offer : (buy ? _bids : _asks)) {
            if (offer.gameName.equals(gameName)) {
                infos.add(createInfo(offer));
            }
        }
        return infos.toArray(new CoinExOfferInfo[infos.size()]);
    }

    // from interface ExchangeProvider
    public void getMyOffers (ClientObject caller, ExchangeService.OfferListener listener)
        throws InvocationException
    {
        // Offers live on the lead node, so the request is relayed by knight through the peer
        // manager.
        _peermgr.getExchangeOffers(caller, ((PlayerObject)caller).knight, listener);
    }

    // from interface ExchangeProvider
    public void postOffer (ClientObject caller, int volume, int price, boolean buying,
                           boolean immediate, InvocationService.ResultListener listener)
        throws InvocationException
    {
        // A volume or price of zero or below is refused before anything is relayed.
        if (volume <= 0 || price <= 0) {
            throw new InvocationException("m.internal_error");
        }
        PlayerObject plobj = (PlayerObject)caller;
        _peermgr.postExchangeOffer(
            caller, plobj.username, plobj.knight, volume, price, buying, immediate, listener);
    }

    // from interface ExchangeProvider
    public void cancelOffer (ClientObject caller, int offerId,
                             InvocationService.ConfirmListener listener)
        throws InvocationException
    {
        _peermgr.cancelExchangeOffer(caller, ((PlayerObject)caller).knight, offerId, listener);
    }

    @Override
    protected void updatePublishedInfo (boolean bidsChanged, boolean asksChanged, int lastPrice)
    {
        // One transaction, so clients get the changed fields together; finally commits even if
        // consolidating throws.
        _exobj.startTransaction();
        try {
            if (bidsChanged) {
                _exobj.setBuyOffers(consolidate(_bids));
            }
            if (asksChanged) {
                _exobj.setSellOffers(consolidate(_asks));
            }
            // -1 means the last price did not change.
            if (lastPrice != -1) {
                _exobj.setLastPrice(lastPrice);
            }
        } finally {
            _exobj.commitTransaction();
        }
    }

    /**
     * Takes the crowns of a bid from the bidding knight, who must be on this server.
     */
    @Override
    protected void reserveCurrency (Object user, int amount, ResultListener<Void> listener)
    {
        // A knight not on this server fails the request.
        PlayerObject plobj = _knightmgr.getPlayer((Name)user);
        if (plobj == null) {
            listener.requestFailed(new InvocationException("m.internal_error"));
        } else if (plobj.crowns < amount) {
            listener.requestFailed(new InvocationException("m.nsf_crowns"));
        } else {
            plobj.adjustCrowns(-amount);
            listener.requestCompleted(null);
        }
    }

    @Override
    protected byte getFee ()
    {
        return _adminmgr.getCostsConfigObject().coinExchangeFee;
    }

    @Override
    protected void updateUserCoins (String gameName, String accountName)
    {
        // Knights not on this server are skipped, and their coin count is not refreshed here.
        PlayerObject plobj = _knightmgr.getPlayer(new Name(gameName));
        if (plobj != null) {
            _coinmgr.updateCoinCount(plobj);
        }
    }

    @Override
    protected void distributeCurrency (CoinExOffer offer, int currency, String reasonKey)
    {
        _knightmgr.grantCrowns(new Name(offer.gameName), currency, "exchange", reasonKey);
    }

    /**
     * Sums the volume of the best {@link #OFFERS_SHOWN} prices of one side of the book.
     */
    protected ConsolidatedOffer[] consolidate (List<CoinExOffer> offers)
    {
        // Expects offers ordered by price with equal prices adjacent; each run of one price
        // becomes one entry. E.g. prices 10, 10, 9 with volumes 2, 3, 4 give (10, 5) and (9, 4).
        // Empty input gives an empty array.
        List<ConsolidatedOffer> consolidated = Lists.newArrayList();
        ConsolidatedOffer last = null;
        for (CoinExOffer offer : offers) {
            if (last == null || last.price != offer.price) {
                // Stops at the first price beyond OFFERS_SHOWN, leaving the rest of the side
                // unread.
                if (consolidated.size() == OFFERS_SHOWN) {
                    break;
                }
                consolidated.add(last = new ConsolidatedOffer());
                last.price = offer.price;
            }
            last.volume += offer.volume;
        }
        return consolidated.toArray(new ConsolidatedOffer[consolidated.size()]);
    }

    /** The object that publishes the exchange to clients. */
    protected ExchangeObject _exobj;

    @Inject protected @MainInvoker Invoker _invoker;
    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected InvocationManager _invmgr;
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected ProjectXCoinManager _coinmgr;
    @Inject protected KnightManager _knightmgr;
    @Inject protected ProjectXAdminManager _adminmgr;

    /** Identifies the game's exchange in the coin exchange tables. */
    protected static final String EXCHANGE_ID = "projectx";

    /** The number of best prices published on each side. */
    protected static final int OFFERS_SHOWN = 5;
}
