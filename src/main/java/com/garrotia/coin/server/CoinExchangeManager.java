package com.garrotia.coin.server;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.samskivert.depot.DatabaseException;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.jdbc.ConnectionProvider;
import com.samskivert.util.AuditLogger;
import com.samskivert.util.ChainedResultListener;
import com.samskivert.util.ComparableArrayList;
import com.samskivert.util.IntResultListener;
import com.samskivert.util.Invoker;
import com.samskivert.util.ResultListener;
import com.garrotia.coin.Log;
import com.garrotia.coin.data.CoinExOfferInfo;
import com.garrotia.coin.server.persist.CoinExchangeRepository;
import com.garrotia.coin.util.TransferUtil;
import com.garrotia.presents.server.InvocationException;

import java.util.Iterator;
import java.util.List;

/**
 * Contains the basic components of a coin exchange.
 */
public abstract class CoinExchangeManager
{
    /**
     * Constructs a {@link CoinExchangeManager} for the supplied persistence context.
     */
    public CoinExchangeManager (PersistenceContext ctx, String serverId)
    {
        _coinExRepo = new CoinExchangeRepository(ctx, serverId);
    }

    /**
     * Constructs a {@link CoinExchangeManager} for the supplied connection provider.
     */
    public CoinExchangeManager (ConnectionProvider conprov, String serverId)
    {
        this(new PersistenceContext("coinexchdb", conprov, null), serverId);
    }

    /**
     * Initializes the coin exchange system by loading all of the non-dead offers and mapping them
     * to buy and sell structures and ensuring that the total number of coins out spent and
     * sell-side offers does not exceed the number of coins available. The coin exchange will be
     * placed in an inactive state if an inconsistency is found.
     */
    public void init (CoinManager coinmgr, Invoker invoker, AuditLogger audit, int offersShown)
    {
        // Uses one coin per volume unit, so volumes and coin counts are the same number.
        init(coinmgr, invoker, audit, offersShown, 1);
    }

    /**
     * Initializes the coin exchange system as above but with a specified per-volume coin
     * conversion rate.
     */
    public void init (CoinManager coinmgr, Invoker invoker, AuditLogger audit, int offersShown,
                      int coinsPerVolumeUnit)
    {
        _invoker = invoker;
        _audit = audit;
        _coinmgr = coinmgr;
        _offersShown = offersShown;
        // These fields must be set before the load below, because coinsForVolume reads
        // _coinsPerVolumeUnit.
        _coinsPerVolumeUnit = coinsPerVolumeUnit;

        // load up all of the offers!
        int totalCoins = 0;
        // Offers are mapped without publishing. Only asks are summed, since posting an ask moves
        // its coins into the server account.
        for (CoinExOffer offer : _coinExRepo.loadAll()) {
            // map the offer into its proper data structure
            mapOffer(offer, false);

            // sanity check our coin commitments
            if (!offer.buy) {
                totalCoins += coinsForVolume(offer.volume);
            }
        }

        // make sure we have more coins than total coin-out offers
        int totalOut = _coinmgr.getCoinRepository().getCoinCount("@@SERVER@@");
        // Every open ask must be covered by coins in the server account. E.g. asks of 10 and 5
        // volume at 2 coins per unit need 30 coins, and a count of 29 disables the exchange. In
        // that case _lastPrice is not loaded and stays -1.
        if (totalOut < totalCoins) {
            Log.log.warning("Christofilus! The coin exchange is writing checks that it can't " +
                            "cash! Disabling.", "totalOut", totalOut, "totalCoins", totalCoins);
            _active = false;
            return;
        }

        // Set only after the coverage check passes. userWasDeleted refuses to act while this is
        // false.
        _active = true;
        _lastPrice = _coinExRepo.getLastPrice();
    }

    /**
     * Perform any period deletion tasks. Called once every hour or so.
     */
    public void periodicDeleteOffers ()
    {
        // remove all offers that are more than ten days old
        final long oldest = System.currentTimeMillis() - MAX_LIFETIME;
        // Asks always get their coins back, and passing true also refunds bids price × volume in
        // currency.
        serverDeleteOffers(true, new Predicate<CoinExOffer>() {
            public boolean apply (CoinExOffer offer) {
                // Offers entered strictly earlier than ten days ago expire.
                return (offer.entered.getTime() < oldest);
            }
        });
    }

    /**
     * Called when a particular user has been deleted.
     */
    public void userWasDeleted (final String gameName)
    {
        // if the coin exchange is not active, we'll not be giving back currency/coins to other
        // players, so just freak and move on
        if (!_active) {
            Log.log.warning("Could not cope with deleted user, we're inactive.", "user", gameName);
            return;
        }

        // delete all of this user's offers
        serverDeleteOffers(false, new Predicate<CoinExOffer>() {
            // With false above, this user's bids get no currency back, but their asks still have
            // coins distributed to the offer's account.
            public boolean apply (CoinExOffer offer) {
                return offer.gameName.equals(gameName);
            }
        });
    }

    /**
     * Collects payment up front and only then matches. A bid reserves price × volume currency,
     * computed in int. An ask reserves its coins and moves them into the server account. A failure
     * at either step goes to the listener and nothing is matched.
     */
    public void postOffer (Object user, final CoinExOffer offer, final boolean fillOrKill,
        final ResultListener<CoinExOfferInfo> listener)
    {
        ResultListener<Void> rl = new ChainedResultListener<Void, CoinExOfferInfo>(listener) {
            public void requestCompleted (Void result) {
                updateUserCoins(offer.gameName, offer.accountName);
                // _target is the listener wrapped by the chained listener above.
                postOffer2(user, offer, fillOrKill, _target);
            }
        };
        if (offer.buy) {
            reserveCurrency(user, offer.price*offer.volume, rl);
        } else {
            _coinmgr.reserveCoins(offer.accountName, coinsForVolume(offer.volume), new IntResultListener() {
                public void requestCompleted (int result) {
                    _coinmgr.transferReservation(
                        result, "@@SERVER@@", 3,
                        "m.coinex_offer_posted", "m.coinex_offer_received", rl);
                }
                public void requestFailed (Exception cause) {
                    rl.requestFailed(cause);
                }
            });
        }
    }

    /**
     * Cancels the supplied offer. True is returned on success, false if the offer could not be
     * found or is for a different user.
     */
    public boolean cancelOffer (final String gameName, final int offerId)
    {
        // Refunds on cancel. Requiring the game name to match as well as the ID keeps a user from
        // cancelling someone else's offer.
        int found = serverDeleteOffers(true, new Predicate<CoinExOffer>() {
            public boolean apply (CoinExOffer offer) {
                return ((offer.offerId == offerId) && offer.gameName.equals(gameName));
            }
        });
        // Any number of matches above zero counts as success.
        return (found > 0);
    }

    protected void postOffer2 (Object user, final CoinExOffer newOffer, final boolean fillOrKill,
        final ResultListener<CoinExOfferInfo> listener)
    {
        // if this is a fill-or-kill order, check to see if there are enough offers that match it
        List<CoinExOffer> list = (newOffer.buy ? _asks : _bids);
        // Walks the opposite side from its best price, summing volume until the new offer is
        // covered or prices stop crossing. This relies on _asks rising and _bids falling in price.
        // E.g. a buy of 10 at 5 against asks 3@4, 4@5, 6@6 totals 7 and stops at 6.
        int totalVolume = 0;
        for (int ii = 0, nn = list.size(); ii < nn; ii++) {
            CoinExOffer candidate = list.get(ii);
            // if this offer and any that come after it are bigger than what we're selling, quit
            if ((newOffer.buy && candidate.price > newOffer.price) ||
                (!newOffer.buy && candidate.price < newOffer.price)) {
                break;
            }
            totalVolume += candidate.volume;
            if (totalVolume >= newOffer.volume) {
                break;
            }
        }

        // An uncoverable fill-or-kill offer gets its full payment back and is rejected before any
        // trade. For other offers the total goes unused.
        if (fillOrKill && totalVolume < newOffer.volume) {
            // return the currency or coins to the seller and let them know
            if (newOffer.buy) {
                distributeCurrency(newOffer, newOffer.price * newOffer.volume, "m.coins_cancelled_poe");
            } else {
                distributeCoins(newOffer, newOffer.volume, true);
            }
            listener.requestFailed(new InvocationException("m.could_not_fill"));
            return;
        }

        postOffer3(list, newOffer, fillOrKill, listener);
    }

    /**
     * Trades the new offer against the sorted opposite side at the seller's price. Resting offers
     * are settled per trade, while the new offer's proceeds are summed and paid once after the
     * loop.
     */
    protected void postOffer3 (List<CoinExOffer> candidates, CoinExOffer newOffer,
                               boolean fillOrKill, ResultListener<CoinExOfferInfo> listener)
    {
        List<CoinExOffer> destroyed = Lists.newArrayList();
        CoinExOffer modified = null;

        // newOfferValue holds currency owed when the new offer is an ask, and volume owed when it
        // is a bid. newOfferRemainder only grows for a new bid.
        int newOfferValue = 0, newOfferRemainder = 0;

        // Removing through this iterator drops filled offers straight out of _bids or _asks.
        for (Iterator<CoinExOffer> itr = candidates.listIterator(); itr.hasNext(); ) {
            CoinExOffer oldOffer = itr.next();

            // these will point to the buy or sell orders, respectively
            CoinExOffer buyer, seller;
            if (newOffer.buy) {
                buyer = newOffer;
                seller = oldOffer;
            } else {
                buyer = oldOffer;
                seller = newOffer;
            }

            // if the buyer is offering less than the seller is asking, we're done
            if (buyer.price < seller.price) {
                // Because the list is sorted, no later offer can cross either.
                break;
            }

            // we have a successful trade of at most the price set by the seller
            int vol = Math.min(buyer.volume, seller.volume);
            // Only the seller pays a fee, computed on the seller's price and traded volume.
            int sellerFee = TransferUtil.calculateFee(seller.price, vol, getFee());
            int sellerReturn = (seller.price * vol) - sellerFee;
            // A buyer who bid above the ask pays only the ask and gets the difference back. E.g.
            // bid 12, ask 10, volume 5: remainder 10, and the seller gets 50 minus the fee.
            int remainder = ((buyer.price - seller.price) * vol);

            // log this trade to the audit log
            tradeCompleted(seller.price, vol, seller.accountName, buyer.accountName, buyer.gameName);

            // coins for currency
            if (oldOffer == buyer) {
                // A resting bid gets its coins and any overpayment now, and the new ask accrues
                // currency.
                distributeCoins(buyer, vol, false);
                if (remainder > 0) {
                    distributeCurrency(buyer, remainder, "m.coins_remainder_poe");
                }
                newOfferValue += sellerReturn;

            } else {
                // A resting ask is paid now, and the new bid accrues volume and overpayment.
                if (sellerReturn > 0) {
                    distributeCurrency(seller, sellerReturn);
                }
                newOfferValue += vol;
                newOfferRemainder += remainder;
            }

            // update the "last price" to reflect this trade
            _lastPrice = seller.price;

            // note the trade against both offers
            newOffer.volume -= vol;
            // A partly filled resting offer stays listed with reduced volume. That can happen to
            // at most one offer, since the new offer is then used up and the loop stops.
            oldOffer.volume -= vol;
            if (oldOffer.volume == 0) {
                _audit.log("offer_closed offerId=" + oldOffer.offerId);
                itr.remove();
                destroyed.add(oldOffer);
            } else {
                modified = oldOffer;
            }

            if (newOffer.volume == 0) {
                break;
            }
        }

        if (newOfferValue > 0) {
            if (newOffer.buy) {
                distributeCoins(newOffer, newOfferValue, false);
                if (newOfferRemainder > 0) {
                    distributeCurrency(newOffer, newOfferRemainder, "m.coins_remainder_poe");
                }
            } else {
                distributeCurrency(newOffer, newOfferValue);
            }
        }

        // if we destroyed any offers or modified one, we need to update the published info
        if (modified != null || !destroyed.isEmpty()) {
            // Only the opposite side is flagged here. The new offer's own side is republished by
            // mapOffer if volume remains.
            updatePublishedInfo(!newOffer.buy, newOffer.buy, _lastPrice);

            // let the translator know about things that happened
            if (modified != null) {
                offerModified(modified);
            }
            if (!destroyed.isEmpty()) {
                offersDestroyed(destroyed);
            }
        }

        postOffer4(newOffer, modified, destroyed, listener);
    }

    protected void postOffer4 (final CoinExOffer offer, final CoinExOffer modified,
                               final List<CoinExOffer> destroyed,
                               final ResultListener<CoinExOfferInfo> listener)
    {
        // Repository work runs on the invoker. Each failure is logged and skipped, so the other
        // writes and the listener still run.
        _invoker.postUnit(new Invoker.Unit() {
            @Override
			public boolean invoke () {
                // we update our database copy no matter what
                if (modified != null) {
                    try {
                        _coinExRepo.update(modified);
                    } catch (DatabaseException de) {
                        Log.log.warning("Could not save modified offer " + modified + ".", de);
                    }
                }

                for (int ii = 0; ii < destroyed.size(); ii++) {
                    CoinExOffer dest = destroyed.get(ii);
                    try {
                        _coinExRepo.remove(dest);
                    } catch (DatabaseException de) {
                        Log.log.warning("Could not remove destroyed offer " + dest + ".", de);
                    }
                }

                // Only a leftover volume is stored, so a fully filled offer never reaches the
                // repository.
                if (offer.volume > 0) {
                    try {
                        _coinExRepo.insert(offer);
                    } catch (DatabaseException de) {
                        Log.log.warning("Could not add new offer: " + offer + ".", de);
                    }
                }

                // note the new last price if anything was traded
                if (modified != null || !destroyed.isEmpty()) {
                    try {
                        _coinExRepo.setLastPrice(_lastPrice);
                    } catch (DatabaseException de) {
                        Log.log.warning("Could not save last price", de);
                    }
                }

                return true;
            }

            @Override
			public void handleResult () {
                // This runs after invoke, so a leftover offer joins the in-memory book only after
                // its insert was attempted. The listener gets null when nothing was left.
                if (offer.volume == 0) {
                    listener.requestCompleted(null); // completed with nothing left to offer
                } else {
                    mapOffer(offer, true);
                    _audit.log("offer_posted " + offer);
                    listener.requestCompleted(createInfo(offer));
                }
            }
        });
    }

    /**
     * Removes matches from both sides, notifies subclasses, then deletes and refunds on the
     * invoker. Asks always get coins back, while bids get currency only if refundCurrency is set.
     * Returns the count removed.
     */
    protected int serverDeleteOffers (boolean refundCurrency, Predicate<CoinExOffer> pred)
    {
        // first go through and prune things from the in memory structures
        final List<CoinExOffer> toRemove = Lists.newArrayList();
        boolean[] publish = new boolean[2];
        for (int ii = 0; ii < 2; ii++) {
            // Index 0 is bids and 1 is asks, matching updatePublishedInfo's flag order.
            List<CoinExOffer> offers = (ii == 0 ? _bids : _asks);
            boolean first = true, update = false;
            for (int jj = 0, nn = offers.size(); jj < nn; jj++) {
                CoinExOffer off = offers.get(jj);
                if (pred.apply(off)) {
                    if (first) {
                        first = false;
                        // Only the first, best-priced match decides republishing. Given the sorted
                        // order, if it lies outside the shown prices, so do all later matches.
                        update = (jj < _offersShown || inTopOffers(offers, off.price));
                    }
                    // Stepping nn and jj back after removal keeps the next element from being
                    // skipped.
                    offers.remove(jj);
                    toRemove.add(off);
                    nn--;
                    jj--;
                }
            }
            if (update) {
                publish[ii] = true;
            }
        }

        // now handle updating our published price info
        if (publish[0] || publish[1]) {
            // Passes -1 as the last price since nothing traded here.
            updatePublishedInfo(publish[0], publish[1], -1);
        }
        if (!toRemove.isEmpty()) {
            offersDestroyed(toRemove);
        }

        // schedule the removals of offers from the DB and the refunds of currency
        _invoker.postUnit(new Invoker.Unit() {
            @Override
			public boolean invoke () {
                for (int ii = 0, nn = toRemove.size(); ii < nn; ii++) {
                    try {
                        _coinExRepo.remove(toRemove.get(ii));
                    } catch (DatabaseException de) {
                        Log.log.warning("Crimminy! Unable to delete offer: " + de);
                    }
                }
                return true;
            }

            @Override
			public void handleResult () {
                // Refunds are issued after the removal attempts, whether or not they succeeded.
                for (int ii = 0, nn = toRemove.size(); ii < nn; ii++) {
                    CoinExOffer offer = toRemove.get(ii);
                    if (!offer.buy) {
                        distributeCoins(offer, offer.volume, true);
                    } else if (refundCurrency) {
                        distributeCurrency(offer, offer.price*offer.volume, "m.coins_cancelled_poe");
                    }
                    _audit.log("offer_cancelled " + offer);
                }
            }
        });

        return toRemove.size();
    }

    protected void mapOffer (CoinExOffer offer, boolean publish)
    {
        ComparableArrayList<CoinExOffer> list = (offer.buy ? _bids : _asks);
        // insertSorted keeps the side ordered, which the matching and top-price checks rely on.
        int index = list.insertSorted(offer);

        // if this offer came in in the top N, we need to update our published info
        if (publish && (index < _offersShown || inTopOffers(list, offer.price))) {
            // Flags bids for a buy offer and asks for a sell offer.
            updatePublishedInfo(offer.buy, !offer.buy, -1);
        }

        // let subclasses know
        offerModified(offer);
    }

    /**
     * Checks to see whether the supplied price appears in the prices up to our
     * configured offersShown distinct prices in the supplied list.
     */
    protected boolean inTopOffers (List<CoinExOffer> list, int price)
    {
        // Counts distinct prices from the best end. E.g. prices 10, 10, 9, 8 with _offersShown 2:
        // 10 and 9 are found, 8 is not.
        int lastPrice = -1;
        int pricesSeen = 0;

        for (int ii = 0, nn = list.size(); ii < nn; ii++) {
            int oprice = list.get(ii).price;
            if (lastPrice != oprice) {
                if (oprice == price) {
                    // if we get to a new price that's the one we're looking for, we've found it
                    return true;
                }

                // otherwise, make sure we haven't seen enough prices already
                pricesSeen++;
                if (pricesSeen == _offersShown) {
                    return false;
                }
                lastPrice = oprice;
            }
        }

        return false;
    }

    protected CoinExOfferInfo createInfo (CoinExOffer offer)
    {
        CoinExOfferInfo info = new CoinExOfferInfo();
        info.offerId = offer.offerId;
        info.buy = offer.buy;
        info.price = offer.price;
        info.volume = offer.volume;
        return info;
    }

    protected void tradeCompleted (int price, int vol, String seller, String buyer, String buyerGame)
    {
        _audit.log("trade_completed price=" + price + ", volume=" + vol + ", " +
                   "buyer=" + buyer + ", seller=" + seller);
    }

    /**
     * Called when changes were made to one or the other side or both sides of the markets.
     */
    protected abstract void updatePublishedInfo (
        boolean bidsChanged, boolean asksChanged, int lastPrice);

    /**
     * Called when some offers have been destroyed.
     */
    protected void offersDestroyed (List<CoinExOffer> destroyed)
    {
        // we don't care
    }

    /**
     * Called when an offer has been modified.
     */
    protected void offerModified (CoinExOffer modified)
    {
        // we don't care
    }

    /**
     * Reserves the specified amount of currency from the supplied user.
     */
    protected abstract void reserveCurrency (
        Object user, int amount, ResultListener<Void> listener);

    /**
     * Passed unchanged to TransferUtil.calculateFee for the seller's fee.
     */
    protected abstract byte getFee ();

    /**
     * Called after a user's coins change through the exchange.
     */
    protected abstract void updateUserCoins (String gameName, String accountName);

    /**
     * Distributes the given amount of currency to the specified trader in the described manner.
     */
    protected abstract void distributeCurrency (CoinExOffer offer, int currency, String reasonKey);

    /**
     * Distributes the given amount of currency to the specified trader.
     */
    protected void distributeCurrency (CoinExOffer info, int currency)
    {
        distributeCurrency(info, currency, "m.coins_traded_poe");
    }

    /**
     * Transfers the supplied number of coins (as per the volume) to the given trader.
     */
    protected void distributeCoins (final CoinExOffer info, int volume, boolean cancel)
    {
        // Coins come from the server account, which holds the ask coins counted in init. Failures
        // are only logged, with no retry.
        final int coins = coinsForVolume(volume);
        final ResultListener<Void> rl = new ResultListener<Void>() {
            public void requestCompleted (Void result) {
                updateUserCoins(info.gameName, info.accountName);
            }
            public void requestFailed (Exception cause) {
                Log.log.warning("Unable to distribute coins to trader " +
                                "[offer=" + info + ", coins=" + coins + "].", cause);
            }
        };
        IntResultListener irl = new IntResultListener() {
            public void requestCompleted (int result) {
                String destDesc = cancel ? "m.coinex_offer_cancelled" : "m.coinex_offer_paid";
                _coinmgr.transferReservation(result, info.accountName,
                    3, "m.coinex_offer_distrib", destDesc, rl);
            }
            public void requestFailed (Exception cause) {
                Log.log.warning("Unable to distribute coins to trader " +
                                "[offer=" + info + ", coins=" + coins + "].", cause);
            }
        };

        _coinmgr.reserveCoins("@@SERVER@@", coins, irl);
    }

    /**
     * Converts a volume (smallest item traded on the coinexchange) into a number of coins. This
     * lets us provide the specified number of coins for some small number of servers but it only
     * costs us the amount of coins traded.
     */
    protected int coinsForVolume (int volume)
    {
        // E.g. volume 7 at 100 coins per unit gives 700 coins, computed in int.
        return volume * _coinsPerVolumeUnit;
    }

    // constants
    public static final long PERIODIC_DELETE_START_INTERVAL = 5 * 60 * 1000;
    /**
     * 3,600,000 ms, one hour. The start interval above is 300,000 ms.
     */
    public static final long PERIODIC_DELETE_REPEAT_INTERVAL = 60 * 60 * 1000;
    /**
     * 864,000,000 ms. periodicDeleteOffers expires offers entered before now minus this.
     */
    protected static final long MAX_LIFETIME = 10 * 24 * 60 * 60 * 1000L;

    /** Whether or not our coin exchange is properly configured and kosher. */
    protected boolean _active = false;

    /** A reference to the main manager that owns us because it dispenses us. */
    protected CoinManager _coinmgr;

    /** The invoker on which we do database work in the coin exchange. */
    protected Invoker _invoker;

    /** Used to audit trades. */
    protected AuditLogger _audit;

    /** The number of top prices for offers we show. */
    protected int _offersShown;

    /** The number of coins received per unit of volume. */
    protected int _coinsPerVolumeUnit;

    /** The last traded price. */
    protected int _lastPrice = -1;

    /** Our active bids, in decreasing price order. */
    protected ComparableArrayList<CoinExOffer> _bids = new ComparableArrayList<CoinExOffer>();

    /** Our active asks, in increasing price order. */
    protected ComparableArrayList<CoinExOffer> _asks = new ComparableArrayList<CoinExOffer>();

    /** Used to save offer data and load it back in at server startup. */
    protected CoinExchangeRepository _coinExRepo;
}
