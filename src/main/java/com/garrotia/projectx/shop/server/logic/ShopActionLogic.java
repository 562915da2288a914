/*
 * Implements the server-side shop action, which shows a shop dialog to each active player among
 * its targets and registers itself as the provider that handles buy and sell requests from that
 * dialog. didInit copies the action config into one ShopDialogInfo and computes an initial seed.
 * Each execute refreshes the seed and hands each player the goods and remaining stock for that
 * seed. getGoods picks the catalog's goods for the seed, optionally offset by knight id, and
 * caches them; getAvailableGoods subtracts the player's recorded purchases for the current cycle.
 * transact validates a request, deducts any net crown cost, then chains energy use, item creation
 * and deletion, crown credit and logging through nested listeners, refunding the deducted crowns
 * if a step fails.
 */
package com.garrotia.projectx.shop.server.logic;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.samskivert.util.Calendars;
import com.samskivert.util.ObjectUtil;
import com.samskivert.util.ResultListener;
import com.samskivert.util.StringUtil;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.expr.MutableInteger;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.util.IgnoreConfirmAdapter;
import com.garrotia.projectx.data.CatalogPurchase;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.server.LevelParty;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.ItemPropertyConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.server.KnightManager;
import com.garrotia.projectx.server.PlayerLocal;
import com.garrotia.projectx.server.ProjectXEvent;
import com.garrotia.projectx.server.ProjectXEventLogger;
import com.garrotia.projectx.server.logic.KnightLogic;
import com.garrotia.projectx.server.logic.ProjectXActionLogic;
import com.garrotia.projectx.shop.Log;
import com.garrotia.projectx.shop.config.CatalogConfig;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.shop.config.ShopActionConfig;
import com.garrotia.projectx.shop.data.ShopDialogInfo;
import com.garrotia.projectx.shop.data.ShopMarshaller;
import com.garrotia.projectx.shop.data.UniqueShopInfo;
import com.garrotia.projectx.shop.server.ShopProvider;
import com.garrotia.projectx.tx.server.TransactionManager;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.util.MessageBundle;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles shop-related actions.
 */
public abstract class ShopActionLogic extends ProjectXActionLogic
{
    /**
     * Opens a shop dialog.
     */
    public static class OpenShop extends ActionLogic.Targeted
        implements ShopProvider
    {
        /**
         * Resolves targets, stamps the source entity's key, translation and rotation into the
         * dialog info, refreshes the seed, then gives each active player its own goods and
         * availability followed by the dialog. Always returns true.
         */
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            // resolve targets to determine recipients
            _target.resolve(activator, _targets);
            // The same ShopDialogInfo instance is handed to every player, so these source fields
            // hold whatever the latest execution wrote.
            _info.sourceKey = _source.getEntityKey();
            _info.sourceTranslation = _source.getTranslation();
            _info.sourceRotation = _source.getRotation();

            // show the shop dialog on players
            updateSeed();
            int nn = _targets.size();
            for (int ii = 0; ii < nn; ii++) {
                Logic target = _targets.get(ii);
                // Only active knights with an active player object get the dialog; every other
                // resolved target is skipped.
                if (target instanceof KnightLogic && target.isActive()) {
                    PlayerObject plobj = ((KnightLogic)target).getPlayerObject();
                    if (plobj == null || !plobj.isActive()) {
                        continue;
                    }
                    // transact reads this record back from plobj.uniqueDialog, so the purchase
                    // indices the client sends refer to this goods array.
                    UniqueShopInfo usi = new UniqueShopInfo();
                    usi.goods = getGoods(plobj);
                    usi.available = getAvailableGoods(plobj, usi.goods);
                    plobj.setUniqueDialog(usi);
                    plobj.setSceneDialog(_info);
                }
            }
            // The target list is reused across executions, so it is emptied before the next
            // resolve.
            _targets.clear();

            return true;
        }

        @Override // documentation inherited
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            // The seed is carried over so a transferred logic keeps the same catalog cycle and
            // cached goods selection.
            super.transfer(source, refs);
            _seed = ((OpenShop)source)._seed;
        }

        /**
         * Processes a purchase from the shop.
         */
        public void transact (ClientObject caller, final int[] purchases,
            final long[] sellIds, final int[] sellCounts, final InvocationService.ConfirmListener cl)
            throws InvocationException
        {
            // check the dialog to ensure that we can transact
            final PlayerObject plobj = (PlayerObject)caller;
            // Reference comparison: the request is accepted only while the player still shows this
            // exact dialog instance. Because execute sets uniqueDialog alongside it, the cast
            // below finds this shop's record.
            if (plobj.sceneDialog != _info) {
                Log.log.warning("Received request from player without dialog.",
                    "who", plobj.who());
                throw new InvocationException("m.internal_error");
            }

            // calculate prices and any token goods
            final List<ProjectXEvent> events = Lists.newArrayList();
            int buytotal = 0, selltotal = 0, energy = 0;
            final List<ConfigReference<ItemConfig>> items = Lists.newArrayList();
            final Map<ConfigReference<ItemConfig>, MutableInteger> tokens = Maps.newHashMap();
            final UniqueShopInfo usi = (UniqueShopInfo)plobj.uniqueDialog;
            // A copy is decremented so repeated indices in one request count against the limit
            // without touching the stored array. For example, with available 2 and purchases {3,
            // 3, 3}, the third index fails.
            final int[] available = Arrays.copyOf(usi.available, usi.available.length);
            final Map<String, CatalogPurchase> cps = Maps.newHashMap();
            ShopActionConfig.OpenShop config = (ShopActionConfig.OpenShop)_config;
            // Each index is processed separately, so buying the same good twice means listing its
            // index twice.
            for (int idx : purchases) {
                // make sure the index is valid
                if (idx < 0 || idx >= usi.goods.length) {
                    Log.log.warning("Player requested to buy invalid good.",
                        "who", plobj.who(), "idx", idx);
                    throw new InvocationException("m.internal_error");
                }
                // make sure the good isn't sold out
                if (available[idx] == 0) {
                    Log.log.warning("Player requested to buy limited good.",
                        "who", plobj.who(), "idx", idx);
                    throw new InvocationException("m.internal_error");
                }
                // A value of -1 means unlimited, so only positive counts are decremented and
                // booked as catalog purchases.
                if (available[idx] > 0) {
                    available[idx]--;
                    // book the catalog purchase
                    CatalogPurchase cp = cps.get(usi.goods[idx].getLookup());
                    // Each good lookup gets one CatalogPurchase per request, so two buys of one
                    // limited good give purchased 2. It expires at the current seed, which for
                    // time cycles is the start of the next period.
                    if (cp == null) {
                        cp = new CatalogPurchase();
                        cp.catalog = config.catalog.getName();
                        cp.good = usi.goods[idx].getLookup();
                        cp.purchased = 1;
                        cp.expires = _seed;
                        cps.put(cp.good, cp);
                    } else {
                        cp.purchased++;
                    }
                }
                GoodConfig good = usi.goods[idx];
                // Token goods are paid for with token items instead of crowns and energy. Their
                // counts are summed per token config: two purchases costing 3 each need 6.
                GoodConfig.TokenItem ti = ObjectUtil.as(good, GoodConfig.TokenItem.class);
                // tally token goods or prices
                if (ti != null) {
                    if (tokens.containsKey(ti.token)) {
                        tokens.get(ti.token).value += ti.tokenCount;
                    } else {
                        tokens.put(ti.token, new MutableInteger(ti.tokenCount));
                    }
                } else {
                    buytotal += good.getPrice();
                    energy += good.energy;
                }
                // Collects the items this good grants; they are created later in the same
                // createAndDeleteItems call that removes the sold items.
                good.getItems(items);
                // Only plain item goods are recorded as buy events.
                if (good instanceof GoodConfig.Item) {
                    GoodConfig.Item itemGood = (GoodConfig.Item)good;
                    events.add(new ProjectXEvent.Buy(
                            plobj.playerId, itemGood.item.getName(), itemGood.getCount(), itemGood.getPrice()));
                }
            }

            // calculate sell prices
            final Map<Long, Integer> sells = Maps.newHashMapWithExpectedSize(sellIds.length);
            final List<Item> sellItems = Lists.newArrayListWithCapacity(sellIds.length);
            Set<Long> sellSet = Sets.newHashSet();
            for (int ii = 0; ii < sellIds.length; ii++) {
                // check for double sell requests of the same items
                if (!sellSet.add(sellIds[ii])) {
                    Log.log.warning("Player tried to see item twice.",
                        "itemId", sellIds[ii]);
                    throw new InvocationException("m.internal_error");
                }
                Item item = plobj.items.get(sellIds[ii]);
                // The item must be in the player's inventory and pass the player's canSell check.
                if (item == null || !plobj.canSell(_scenemgr.getConfigManager(), item)) {
                    Log.log.warning("Player requested to sell invalid item.",
                        "itemId", sellIds[ii], "item", item);
                    throw new InvocationException("m.internal_error");
                }
                int count = sellCounts[ii];
                // The count must be between 1 and the stack size.
                if (count <= 0 || count > item.getCount()) {
                    Log.log.warning("Player requested to sell invalid item count.",
                        "count", count, "item count", item.getCount());
                    throw new InvocationException("m.internal_error");
                }
                ItemPropertyConfig.ItemProps props = item.getProps(_scenemgr.getConfigManager());
                // A sell price of zero marks the item as unsellable.
                if (props.sellPrice == 0) {
                    Log.log.warning("Player requested to sell unsellable item.", "item", item);
                    throw new InvocationException("m.internal_error");
                }
                // For example, a sell price of 5 and a count of 3 adds 15 crowns.
                selltotal += props.sellPrice * count;
                events.add(new ProjectXEvent.Sell(
                        plobj.playerId, item.getConfig().getName(), count, props.sellPrice));
                sells.put(sellIds[ii], count);
                sellItems.add(item);
            }

            // make sure the player has enough of each token
            for (Map.Entry<ConfigReference<ItemConfig>, MutableInteger> entry : tokens.entrySet()) {
                Item token = null;
                // The whole inventory is scanned, and the last item equivalent to the token config
                // is the one used.
                for (Item item : plobj.items) {
                    if (item.isEquivalent(entry.getKey())) {
                        token = item;
                    }
                }
                int count = entry.getValue().value;
                // Missing or short token stock rejects the request. Otherwise the token's item id
                // joins the deletion map with the needed count, so the tokens are consumed along
                // with the sold items.
                if (token == null || token.getCount() < count) {
                    throw new InvocationException("m.nsf_tokens");
                } else {
                    sells.put(token.getItemId(), count);
                }
            }

            // make sure that we have enough crowns and energy; up front, remove the crowns
            int crownDelta = selltotal - buytotal;
            // Energy is read at the current time.
            int penergy = plobj.getEnergy(System.currentTimeMillis());
            // crownDelta is sale proceeds minus purchase cost. For example, with 100 crowns,
            // buying for 150 and selling for 60 gives -90, leaving 10, so the check passes.
            if (plobj.crowns + crownDelta < 0) {
                throw new InvocationException("m.nsf_crowns");
            } else if (penergy < energy) {
                throw new InvocationException("m.nsf_energy");
            } else if (tokens.isEmpty()) {
                // if there were no tokens, we're free to sell anything we want
                sells.clear();
                // With no tokens, the deletion map is rebuilt straight from the request's ids and
                // counts.
                for (int ii = 0; ii < sellIds.length; ii++) {
                    sells.put(sellIds[ii], sellCounts[ii]);
                }
            }
            // Copies into effectively final locals so the nested listeners can read them.
            final int fselltotal = selltotal; // final var for anon class
            final int fbuytotal = buytotal;

            // apply the crown adjustment
            if (crownDelta < 0) {
                // Only a net cost is deducted up front. A net gain is credited in the completion
                // callback after the items change, and both failure handlers below return a
                // deducted cost.
                plobj.adjustCrowns(crownDelta);
            }

            // consume the energy and complete the transaction
            ResultListener<Void> rl = new IgnoreConfirmAdapter<Void>(cl) {
                // Runs once energy has been consumed; it then creates the bought items and deletes
                // the sold and token items.
                public void requestCompleted (Void result) {
                    _itemmgr.createAndDeleteItems(plobj, items, sells, new IgnoreConfirmAdapter<List<Item>>(cl) {
                        public void requestCompleted (List<Item> items) {
                            // A net gain from selling is paid only after the item changes have
                            // succeeded.
                            if (crownDelta > 0) {
                                plobj.adjustCrowns(crownDelta);
                            }
                            // Log all sell and buy events
                            for (ProjectXEvent event : events) {
                                // Buy and sell events are logged only on full success.
                                _evlog.log(event);
                            }
                            // Make a note that this player has made a purchase, and record any
                            // catalog purchases
                            PlayerLocal local = plobj.getLocal(PlayerLocal.class);
                            // Marks the player as having purchased, then records the catalog
                            // purchases so later availability checks see them.
                            local.madePurchase = true;
                            // Groups the following updates to the player object; the finally block
                            // commits them even if the loop throws.
                            plobj.startTransaction();
                            try {
                                for (CatalogPurchase cp : cps.values()) {
                                    cp.setDirty(true);
                                    local.addCatalogPurchase(cp);
                                }
                                // token items get locked after purchase
                                if (_info.type == ShopDialogInfo.Type.TOKEN) {
                                    ConfigManager cfgmgr = _scenemgr.getConfigManager();
                                    for (Item item : items) {
                                        // From a token shop, only single, non-stacking items
                                        // (count 1 and original maxStack 1) are locked and pushed
                                        // back to the player.
                                        if (item.getCount() == 1 &&
                                            item.getOriginal(cfgmgr).maxStack == 1) {
                                            item.setLocked(true);
                                            plobj.updateItems(item);
                                        }
                                    }
                                }
                            } finally {
                                plobj.commitTransaction();
                            }
                            // log the final results of the transaction
                            _txmgr.logShopSell(plobj.knightId, sellItems, fselltotal);
                            _txmgr.logShopPurchase(plobj.knightId, items, fbuytotal);
                            // Passes the created items on to the confirm listener.
                            super.requestCompleted(items);
                        }
                        @Override public void requestFailed (Exception cause) {
                            // Item creation or deletion failed, so any crowns taken up front are
                            // returned.
                            if (crownDelta < 0) {
                                plobj.adjustCrowns(-crownDelta);
                            }
                            super.requestFailed(cause);
                        }
                    });
                }
                @Override public void requestFailed (Exception cause) {
                    // Energy use failed before any item changed, so any crowns taken up front are
                    // returned.
                    if (crownDelta < 0) {
                        plobj.adjustCrowns(-crownDelta);
                    }
                    super.requestFailed(cause);
                }
            };
            // Starts the chain: energy is consumed first, and the listener above runs only after
            // that.
            _knightmgr.useEnergy(plobj, energy, 207,
                "m.purchase", rl);
        }

        // inherit docs
        @Override protected void didInit ()
        {
            // Builds the target and fills the dialog info from the action config.
            ShopActionConfig.OpenShop config = (ShopActionConfig.OpenShop)_config;
            _target = createTarget(config.target, _source);
            // Without a configured model, the source entity's own model is used.
            _info.model = (config.model == null) ? _source.getModel() : config.model;
            _info.animation = config.animation;
            // A blank name or title becomes a tainted empty string.
            _info.name = (StringUtil.isBlank(config.name)) ? MessageBundle.taint("") : config.name;
            _info.title = (StringUtil.isBlank(config.title)) ? MessageBundle.taint("") : config.title;
            _info.level = config.level;
            _info.type = config.type;
            _info.sourceTransient = config.sourceTransient;
            _info.sourceCloseAnimation = config.sourceCloseAnimation;
            _info.seedKnight = config.adjustCyclePerKnight;
            // Registers this logic as the invocation provider, so clients holding shopService can
            // call transact. wasRemoved clears the registration.
            _info.shopService = _invmgr.registerProvider(this, ShopMarshaller.class);

            // Computes the initial seed so goods can be resolved before the first execute.
            updateSeed();
        }

        /**
         * Picks goods by seed. With seedKnight, seed 1000 and knight 42 use key 1042, giving each
         * knight its own selection. A missing catalog config yields an empty array.
         */
        protected GoodConfig[] getGoods (PlayerObject plobj)
        {
            long seed = _seed + (_info.seedKnight ? plobj.knightId : 0);
            SoftReference<GoodConfig[]> ref = _goods.get(seed);
            // Soft references may be cleared under memory pressure, so a cleared entry is rebuilt
            // just like a missing one.
            if (ref == null || ref.get() == null) {
                ConfigManager cfgmgr = _scenemgr.getConfigManager();
                CatalogConfig cconfig = cfgmgr.getConfig(CatalogConfig.class,
                    ((ShopActionConfig.OpenShop)_config).catalog);
                ref = new SoftReference<GoodConfig[]>(
                    (cconfig == null) ? NULL_GOODS : cconfig.getGoods(cfgmgr, seed));
                _goods.put(seed, ref);
            }
            return ref.get();
        }

        protected int[] getAvailableGoods (PlayerObject plobj, GoodConfig[] goods)
        {
            int[] available = new int[goods.length];
            // A seed of 0 comes from the constant cycle, where every good is unlimited.
            if (_seed == 0L) {
                Arrays.fill(available, -1);
                return available;
            }

            ShopActionConfig.OpenShop config = (ShopActionConfig.OpenShop)_config;
            // load any extant record of this catalog and goods instance
            PlayerLocal local = plobj.getLocal(PlayerLocal.class);
            // catMap is null if the config names no catalog; the lookup also returns null when the
            // player has no record for it.
            Map<String, CatalogPurchase> catMap = (config.catalog == null) ? null :
                local.catPurchases.get(config.catalog.getName());
            // divine how much of each good is available
            for (int ii = 0; ii < available.length; ii++) {
                // A limit of 0 means unlimited, marked as -1.
                if (goods[ii].getLimit() == 0) {
                    available[ii] = -1;
                }
                else {
                    // For example, limit 3 with a current-cycle record of 2 purchased leaves 1. An
                    // expired record counts as 0, and max clamps oversold goods to 0.
                    CatalogPurchase cp = (catMap == null) ? null : catMap.get(goods[ii].getLookup());
                    // if on the current cycle, decrement by previous purchases
                    available[ii] = Math.max(0, goods[ii].getLimit() -
                        (((cp == null) || cp.isExpired()) ? 0 : cp.purchased));
                }
            }
            return available;
        }

        /**
         * Sets _seed from the catalog cycle. Constant and instance cycles set it only once, while
         * time cycles recompute it on each call.
         */
        protected void updateSeed ()
        {
            ShopActionConfig.OpenShop config = (ShopActionConfig.OpenShop)_config;

            // compute the seed based on the current date
            Calendars.Builder builder = Calendars.now();
            // The constant cycle pins the seed to 0, so goods never vary and stock is unlimited.
            if (config.catalogCycle == ShopActionConfig.CatalogCycle.CONSTANT) {
                if (_seed == null) {
                    _seed = 0L;
                }
                return;
            } else if (config.catalogCycle == ShopActionConfig.CatalogCycle.INSTANCE) {
                // An instance cycle takes the party's seed, or the time one day from now when no
                // party exists, and keeps it for this logic's lifetime.
                if (_seed == null) {
                    LevelParty party = LevelParty.getParty(_scenemgr);
                    // if there is no party, use the next day
                    if (party == null) {
                        _seed = builder.addDays(1).toTime();
                    } else {
                        _seed = party.getSeed();
                    }
                }
                return;
            }
            // Time cycles use the start of the next period as the seed, so it changes once per
            // period and also serves as the purchase expiry.
            switch (config.catalogCycle) {
            case YEAR:
                builder.set(Calendar.MONTH, Calendar.JANUARY).set(Calendar.DAY_OF_MONTH, 1)
                    .zeroTime().addYears(1);
                break;
            case MONTH:
                builder.set(Calendar.DAY_OF_MONTH, 1).zeroTime().addMonths(1);
                break;
            case WEEK:
                // Moves to the Sunday of the current calendar week at midnight, then adds seven
                // days.
                builder.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY).zeroTime().addDays(7);
                break;
            case DAY:
                // For example, during any day this gives midnight at the start of the next day.
                builder.zeroTime().addDays(1);
                break;
            // Any other cycle value leaves the builder at the current time.
            default:
                break;
            }
            _seed = builder.toTime();
        }

        @Override // documentation inherited
        protected void wasRemoved ()
        {
            // Unregisters the shop provider so the marshaller handed out in didInit no longer
            // reaches this logic.
            _invmgr.clearDispatcher(_info.shopService);
        }

        /** The dialog that we display on the sprite. */
        protected ShopDialogInfo _info = new ShopDialogInfo();

        /** The seed to vary the catalog or time cycle. */
        protected Long _seed;

        /** Maps potentially individualized seeds to cached goods lists. */
        protected Map<Long, SoftReference<GoodConfig[]>> _goods = Maps.newHashMap();

        /**
         * Injected services used for provider registration, item changes, energy use, event
         * logging and transaction logging.
         */
        @Inject protected InvocationManager _invmgr;
        @Inject protected ItemManager _itemmgr;
        @Inject protected KnightManager _knightmgr;
        @Inject protected ProjectXEventLogger _evlog;
        @Inject protected TransactionManager _txmgr;

        /**
         * Shared empty goods array used when the catalog config cannot be found.
         */
        protected static final GoodConfig[] NULL_GOODS = new GoodConfig[0];
    }
}
