/*
 * Runs the injector's real event manager on a background thread for the whole class; each test
 * then builds a new trade between two players and drives it only from that thread. commit wraps
 * one commitTrade call into a string: "ok" when the listener reports success, otherwise the
 * listener's cause or the thrown InvocationException's message. onEvents is the bridge between
 * threads: it queues work, blocks until the work has run, then waits again until everything that
 * work queued has run too. The injector and event manager are shared by all tests, while the trade
 * and players are rebuilt before each one.
 */
package com.garrotia.projectx.trade.server;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Multiset;
import com.google.inject.Guice;
import com.google.inject.Injector;

import com.garrotia.config.ConfigReference;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.util.Name;

import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.server.ProjectXServer;
import com.garrotia.projectx.trade.data.TradeObject;

import static org.junit.Assert.assertEquals;

/**
 * A trade's commit (TradeManager.commitTrade), made by the server's own injector and called on
 * its event thread as the invocation manager calls it: what the caller commits to must be
 * exactly the other side's offer now; the caller's cart and crowns must be within what they own
 * and the trade's limits; the offer then becomes the cart, the revision moves only if the offer
 * changed, and the caller accepts it.
 */
public class TradeManagerTest
{
    @BeforeClass public static void startEvents ()
        throws Exception
    {
        // Binding port 0 makes the system pick a free port. The offset is that port minus 4000, so
        // a free port of 52311 gives an offset of 48311. The socket closes before the server
        // starts.
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getByName("localhost"))) {
            // the server's command port, moved where it is free
            System.setProperty("port_offset", String.valueOf(free.getLocalPort() - 4000));
        }
        // Built once, so every test shares this injector and the event manager taken from it.
        _injector = Guice.createInjector(new ProjectXServer.ProjectXModule());
        _omgr = _injector.getInstance(PresentsDObjectMgr.class);
        // run loops over the event queue until shutdown, so it needs its own thread.
        new Thread() {
            @Override public void run () {
                _omgr.run();
            }
        }.start();
    }

    @AfterClass public static void stopEvents ()
    {
        _omgr.harshShutdown();
        // Cleared so later test classes in the same JVM do not inherit this offset.
        System.clearProperty("port_offset");
    }

    @Before public void openTrade ()
        throws Exception
    {
        _trade = _injector.getInstance(TradeManager.class);
        // Alda has 100 crowns and 3 of item 7, Bram has 0 crowns and 1 of item 9. The assertions
        // below show Alda as index 0 of the trade's arrays and Bram as index 1.
        _alda = player("Alda", 100, 7L, 3);
        _bram = player("Bram", 0, 9L, 1);
        // init is called on the event thread, like every call to the trade.
        onEvents(new Callable<Object>() {
            public Object call () {
                _trade.init(_alda, _bram);
                return null;
            }
        });
        _tobj = _trade._tradeobj;
    }

    @Test public void commitMustMatchTheOtherOffer ()
        throws Exception
    {
        // Alda offers nothing yet, so Bram may commit to an empty offer. His cart, one of item 9,
        // becomes his offer.
        assertEquals("ok", commit(_bram, none(), 0, ImmutableMultiset.of(9L)));
        int revision = _tobj.revision;
        assertEquals(revision, _tobj.accepted[1]);
        // Bram now offers one of item 9. An empty commit, two of it, or an extra item 7 all differ
        // from his offer and are refused.
        assertEquals("m.trade_changed", commit(_alda, none(), 5, none()));
        assertEquals("m.trade_changed", commit(_alda, ImmutableMultiset.of(9L, 9L), 5, none()));
        assertEquals("m.trade_changed", commit(_alda, ImmutableMultiset.of(9L, 7L), 5, none()));

        // Alda's crowns change the trade, so Bram's acceptance is of an older revision
        assertEquals("ok", commit(_alda, ImmutableMultiset.of(9L), 5, none()));
        assertEquals(5, _tobj.crowns[0]);
        assertEquals(revision + 1, _tobj.revision);
        assertEquals(revision + 1, _tobj.accepted[0]);
        assertEquals(revision, _tobj.accepted[1]);
    }

    @Test public void cartWithinOwnedTradableItemsAndLimits ()
        throws Exception
    {
        // The amounts here are all refused: 101 crowns is more than her 100, -1 is negative, she
        // holds only 3 of item 7, she has no item 8, and a locked item is refused.
        assertEquals("m.internal_error", commit(_alda, none(), 101, none()));
        assertEquals("m.internal_error", commit(_alda, none(), -1, none()));
        assertEquals("m.internal_error", commit(_alda, none(), 0, counts(7L, 4)));
        assertEquals("m.internal_error", commit(_alda, none(), 0, ImmutableMultiset.of(8L)));
        _alda.items.get(7L).setLocked(true);
        assertEquals("m.internal_error", commit(_alda, none(), 0, ImmutableMultiset.of(7L)));
        _alda.items.get(7L).setLocked(false);
        Multiset<Long> many = HashMultiset.create();
        for (long id = 100; id < 116; id++) {
            _alda.addToItems(item(id, 1));
            many.add(id);
        }
        // Sixteen distinct items in one cart are refused, as this test expects of the trade's
        // limit.
        assertEquals("m.internal_error", commit(_alda, none(), 0, many));
        // None of the refused commits moved the revision off the 1 it had after init.
        assertEquals(1, _tobj.revision);

        assertEquals("ok", commit(_alda, none(), 0, counts(7L, 2)));
        assertEquals(2, _tobj.firstItems.get(7L).getCount());
        // Committing puts a copy of the count in the offer; Alda still holds all 3 in her own
        // items.
        assertEquals(3, _alda.items.get(7L).getCount());
        assertEquals(2, _tobj.revision);
        // The same cart again leaves the offer and revision as they were, but still records her
        // acceptance of revision 2.
        assertEquals("ok", commit(_alda, none(), 0, counts(7L, 2)));
        assertEquals(2, _tobj.revision);
        assertEquals(2, _tobj.accepted[0]);
        assertEquals("ok", commit(_alda, none(), 0, counts(7L, 3)));
        assertEquals(3, _tobj.firstItems.get(7L).getCount());
        // Each change moves the revision: 2 to 3 for three items, 3 to 4 for the empty cart.
        assertEquals("ok", commit(_alda, none(), 0, none()));
        assertEquals(0, _tobj.firstItems.size());
        assertEquals(4, _tobj.revision);
    }

    /** Commits on the event thread; returns "ok" or the error. */
    protected String commit (final PlayerObject plobj, final Multiset<Long> commit,
                             final int crowns, final Multiset<Long> cart)
        throws Exception
    {
        return onEvents(new Callable<String>() {
            public String call () throws Exception {
                // An array, so the anonymous listener can write into it. "no answer" is left when
                // commitTrade neither calls the listener nor throws before returning.
                final String[] result = { "no answer" };
                try {
                    _trade.commitTrade(plobj, commit, crowns, cart,
                        new InvocationService.ConfirmListener() {
                            public void requestProcessed () {
                                result[0] = "ok";
                            }
                            public void requestFailed (String cause) {
                                result[0] = cause;
                            }
                        });
                } catch (InvocationException ie) {
                    result[0] = ie.getMessage();
                }
                return result[0];
            }
        });
    }

    /** Runs the call on the event thread, then waits for the events it posted. */
    protected static <T> T onEvents (Callable<T> call)
        throws Exception
    {
        FutureTask<T> task = new FutureTask<T>(call);
        _omgr.postRunnable(task);
        try {
            // Blocks the test thread until the event thread has run the call.
            return task.get();
        } catch (ExecutionException ee) {
            // Rethrows the call's own exception rather than the ExecutionException wrapper.
            throw (Exception)ee.getCause();
        } finally {
            // The queue runs in order, so this empty task finishes only after everything the call
            // queued before it. The test then sees the trade object already updated.
            FutureTask<T> events = new FutureTask<T>(new Runnable() {
                public void run () {
                }
            }, null);
            _omgr.postRunnable(events);
            events.get();
        }
    }

    protected static Multiset<Long> none ()
    {
        return ImmutableMultiset.of();
    }

    protected static Multiset<Long> counts (long itemId, int count)
    {
        Multiset<Long> counts = HashMultiset.create();
        counts.add(itemId, count);
        return counts;
    }

    protected static PlayerObject player (String name, int crowns, long itemId, int count)
    {
        PlayerObject plobj = new PlayerObject();
        plobj.knight = new Name(name);
        plobj.crowns = crowns;
        // Sixteen equipment slots, all holding item id 0.
        plobj.equipment = new long[16];
        plobj.addToItems(item(itemId, count));
        return plobj;
    }

    /** An item in the bag (no index), expiring: tradable without its config. */
    protected static Item item (long itemId, int count)
    {
        Item item = new Item(new ConfigReference<ItemConfig>("item/stuff"));
        item.setItemId(itemId);
        item.setCount(count);
        item.setIndex(-1);
        // Expires an hour from now.
        item.setExpire(System.currentTimeMillis() + 3600 * 1000L);
        return item;
    }

    /**
     * Static and shared by all tests.
     */
    protected static Injector _injector;
    protected static PresentsDObjectMgr _omgr;
    /**
     * Replaced before each test by openTrade.
     */
    protected TradeManager _trade;
    protected TradeObject _tobj;
    protected PlayerObject _alda, _bram;
}
