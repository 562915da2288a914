/*
 * Tracks the best exchange price for one side, buying or selling, and pushes a formatted price and
 * an enabled flag to a PriceDisplay. setActive subscribes to the exchange object; when it arrives,
 * ExchangeSubscriber stores it, registers on the player object and calls refresh, which reruns
 * whenever the relevant offer list or player balance changes. Whenever the price gets worse,
 * refresh keeps the display inactive for 1.2 seconds through a PriceTrackerExpiry that clears
 * _interval and refreshes again.
 */
package com.garrotia.projectx.exchange.client;

import com.samskivert.util.E;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.exchange.ExchangeLog;
import com.garrotia.projectx.exchange.data.ExchangeObject;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;

public final class PriceTracker
{
    public interface PriceDisplay
    {
        void setDisplay (String format, boolean active);
    }
    
    /** Whether we're not running multiplayer. */
    public static final boolean singleplayer = !BroadcastChannels.isMultiplayer();
    
    protected ProjectXContext _ctx;
    
    public PriceTracker (ProjectXContext ctx, boolean buy,
        PriceDisplay display)
    {
        _ctx = ctx;
        _buy = buy;
        // Starting at the worst possible value means the first real price never counts as worse,
        // so it starts no delay.
        _price = _buy ? Integer.MAX_VALUE : 0;
        _display = display;
        _subscription = new com.garrotia.presents.b.c_2<ExchangeObject>(
            ((ProjectXBootstrapData) ctx.getClient().getBootstrapData()).exchangeOid,
            _subscriptionListener, _subscriptionListener);
        _display.setDisplay("?,???", false);
    }
    
    public final void setActive (boolean active)
    {
        // Returns early when already in the requested state, so a second call never subscribes
        // twice.
        if (active == _subscription.isActive()) {
            return;
        }
        
        if (active) {
            _subscription.subscribe(_ctx.getDObjectManager());
        } else {
            _subscription.unsubscribe(_ctx.getDObjectManager());
            // The player-object listener is only added once the exchange has arrived, so it is
            // removed only in that case.
            if (_exchange != null) {
                _ctx.getPlayerObject().removeListener(_subscriptionListener);
                _exchange = null;
                if (_interval != null) {
                    _interval.cancel();
                    _interval = null;
                }
            }
            _display.setDisplay("?,???", false);
        }
    }
    
    public final void placeOrder ()
    {
        // Needs the exchange to have arrived and the opposing list to be non-empty; entry 0
        // supplies the price.
        final int price = _buy ? _exchange.sellOffers[0].price :
            _exchange.buyOffers[0].price;
        if (singleplayer) {
            // Deactivates the display until the completion callback clears the flag.
            _pendingTrade = true;
            updateDisplay();
        }
        _exchange.exchangeService.postOffer(
            1, price, _buy, true, new ButtonSet(_ctx, "exchange")
            .onCompletion(new Runnable() {
                public void run ()
                {
                    if (singleplayer) {
                        _pendingTrade = false;
                        updateDisplay();
                    }
                }
            }));
    }
    
    protected final void refresh ()
    {
        int price = -1;
        if (_buy) {
            if (_exchange.sellOffers.length > 0) {
                price = _exchange.sellOffers[0].price;
            }
        } else {
            int p = (_exchange.buyOffers.length > 0) ?
                _exchange.buyOffers[0].price : -1;
            if (p == -1) {
                price = p;
            } else {
                // Selling shows proceeds after the fee, rounded up against the seller: top bid 250
                // with a fee of 3 gives ceil(7.5) = 8, so 242.
                int fee = (int) Math.ceil(p *
                    _ctx.getServerObject().coinExchangeFee / 100.0);
                price = p - (1 * fee);
            }
        }
        
        // Worse means a higher buy price or lower sell proceeds; -1 means no offer and never
        // starts a delay.
        if (price != -1 && (_price == -1 || 
            (_buy ? price > _price : price < _price))) {
            // Any running delay is replaced, so the 1.2 seconds count from the latest worsening.
            if (_interval != null) {
                _interval.cancel();
            }
            // hold off enabling the display for 1.2 seconds after the price gets worse
            _interval = new PriceTrackerExpiry(this,
                _ctx.getApp().getRunQueue());
            _interval.schedule(1200L);
        }
        _price = price;
        updateDisplay();
    }
    
    protected final void updateDisplay ()
    {
        int price = _price;
        String display = (price == -1) ? "?,???" :
            PseudoPlayer.formatNumber(price);
        // Inactive while a trade is pending, the price is unknown or a delay runs; buying also
        // needs enough crowns, selling at least 100 crystal.
        boolean active = !_pendingTrade && 
            (price != -1) &&
            _interval == null &&
            (_buy ? price <= _ctx.getPlayerObject().crowns :
             100 <= _ctx.getPlayerObject().crystal);
        _display.setDisplay(display, active);
    }
    
    protected boolean _buy;
    private PriceDisplay _display;
    protected boolean _pendingTrade;
    protected E _interval;
    
    protected ExchangeObject _exchange;
    
    private com.garrotia.presents.b.c_2<ExchangeObject> _subscription;
 
    public final class ExchangeSubscriber
        implements com.garrotia.presents.dobj.c_2, com.garrotia.presents.dobj.s
    {
        protected ExchangeSubscriber ()
        {
        }

        public void a (int oid, ObjectAccessException cause)
        {
            ExchangeLog.log.warning("Failed to subscribe", cause);
        }

        /**
         * One listener receives events from both the exchange and the player object, so offer and
         * balance names arrive together here.
         */
        public void a (AttributeChangedEvent event)
        {
            String name = event.getName();
            if (_buy) {
                if (name.equals("sellOffers") ||
                    name.equals("crowns")) {
                    refresh();
                }
            } else {
                if (name.equals("buyOffers") ||
                    name.equals("crystal")) {
                    refresh();
                }
            }
        }

        public void a (DObject object)
        {
            ExchangeObject exchange = (ExchangeObject) object;
            _exchange = exchange;
            _ctx.getPlayerObject().addListener((com.garrotia.presents.dobj.ChangeListener) this);
            
            // Calls refresh only after _exchange is set, since refresh reads its offer lists.
            refresh();
        }
    }
    
    private int _price;    
    private ExchangeSubscriber _subscriptionListener =
        new ExchangeSubscriber();
}
