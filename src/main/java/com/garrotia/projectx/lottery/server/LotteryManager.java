/*
 * Runs the lotteries listed in the admin lottery config object. init registers one lead interval
 * per lottery index present at that time. Each interval looks its lottery up again by index
 * whenever it schedules or fires, so config edits take effect. Once that index passes the end of
 * the array, the interval stops rescheduling. A draw picks one knight uniformly from the players
 * the knight manager reports on this node. award then dispatches on the prize's type, recursing
 * for compound and random prizes.
 */
package com.garrotia.projectx.lottery.server;

import java.util.List;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.util.RandomUtil;
import com.samskivert.util.ResultListener;

import com.garrotia.presents.server.PresentsDObjectMgr;

import com.garrotia.projectx.Log;
import com.garrotia.projectx.admin.data.LotteryConfigObject;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.lottery.config.PrizeConfig;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.server.KnightManager;
import com.garrotia.projectx.server.ProjectXCoinManager;

/**
 * Runs the lotteries configured in the lottery config object: on the lead node, at each time of
 * a lottery's schedule, one knight playing on the node is drawn and given the lottery's prize.
 */
@Singleton
public class LotteryManager
{
    /**
     * Schedules the draws of the configured lotteries.
     */
    public void init ()
    {
        LotteryConfigObject cfgobj = _adminmgr.getLotteryConfigObject();
        for (int ii = 0; ii < cfgobj.lotteries.length; ii++) {
            final int idx = ii;
            _peermgr.addLeadInterval(new ProjectXPeerManager.LeadInterval(_omgr) {
                @Override public void schedule () {
                    LotteryConfigObject.Lottery lottery = getLottery(idx);
                    if (lottery != null) {
                        long now = System.currentTimeMillis();
                        // The delay is clamped to at least one millisecond, so a computed time at
                        // or before now still schedules a later firing.
                        schedule(Math.max(1L, lottery.schedule.getTime(now, true) - now));
                    }
                }
                @Override public void expired () {
                    LotteryConfigObject.Lottery lottery = getLottery(idx);
                    if (lottery != null) {
                        draw(lottery);
                    }
                    // Rescheduling follows every firing. If the lottery was removed, schedule does
                    // nothing, which ends this interval.
                    schedule();
                }
            });
        }
    }

    /**
     * Returns the configured lottery at the given index, or null if it has been removed.
     */
    protected LotteryConfigObject.Lottery getLottery (int idx)
    {
        LotteryConfigObject.Lottery[] lotteries = _adminmgr.getLotteryConfigObject().lotteries;
        // Lookup is by position only, so if the lotteries are reordered, this interval runs
        // whatever lottery now sits at its index.
        return (idx < lotteries.length) ? lotteries[idx] : null;
    }

    /**
     * Draws a winner among the knights playing here and gives them the prize.
     */
    protected void draw (LotteryConfigObject.Lottery lottery)
    {
        // The players are copied into a list so that one can be picked by index. With nobody
        // playing, the draw is skipped and no prize is given.
        List<PlayerObject> players = Lists.newArrayList(_knightmgr.getPlayers());
        if (players.isEmpty()) {
            return;
        }
        // RandomUtil.getInt(n) returns 0 to n-1, giving each player an equal chance; with 3
        // players, index 0, 1 or 2.
        PlayerObject winner = players.get(RandomUtil.getInt(players.size()));
        Log.log.info("Lottery drawn.", "winner", winner.who(), "prize", lottery.prize);
        award(winner, lottery.prize);
    }

    /**
     * Gives the prize to the player.
     */
    protected void award (final PlayerObject plobj, PrizeConfig prize)
    {
        // ExpireItem is checked before Item because it is cast to PrizeConfig.Item below. If the
        // Item branch came first, it would take expiring prizes and drop their expiry.
        if (prize instanceof PrizeConfig.Crowns) {
            _knightmgr.grantCrowns(plobj, ((PrizeConfig.Crowns)prize).number);

        } else if (prize instanceof PrizeConfig.Crystal) {
            // The grant is reported asynchronously, and only a failure is acted on, by logging it.
            _coinmgr.grantCoins(plobj, ((PrizeConfig.Crystal)prize).amount, 0, "m.lottery_prize",
                new LogListener<Void>(plobj, prize));

        } else if (prize instanceof PrizeConfig.ExpireItem) {
            final int days = ((PrizeConfig.ExpireItem)prize).expireDays;
            // The configurator sets the expiry days on the created item, which is placed in the
            // winner's bag.
            _itemmgr.createItem(((PrizeConfig.Item)prize).item, new ItemManager.ItemConfigurator() {
                public void configure (Item item) {
                    item.setExpireDays(days);
                }
            }, plobj.bagId, new LogListener<Item>(plobj, prize));

        } else if (prize instanceof PrizeConfig.Item) {
            // This form reports failure through its boolean result, which is logged.
            if (!_itemmgr.createItem(plobj, ((PrizeConfig.Item)prize).item)) {
                Log.log.warning("Could not give lottery item.", "who", plobj.who(), "prize", prize);
            }

        } else if (prize instanceof PrizeConfig.Compound) {
            // Each part is awarded in turn through this same method, so parts may themselves be
            // compound or random.
            for (PrizeConfig part : ((PrizeConfig.Compound)prize).prizes) {
                award(plobj, part);
            }

        } else if (prize instanceof PrizeConfig.Random) {
            PrizeConfig.WeightedPrize[] options = ((PrizeConfig.Random)prize).prizes;
            int total = 0;
            for (PrizeConfig.WeightedPrize option : options) {
                total += option.weight;
            }
            // With weights 3 and 1, the total is 4 and pick is 0 to 3. Picks 0 to 2 go negative at
            // the first option. A pick of 3 drops to 0 there, then to -1 at the second. With a
            // total of 0, pick is -1, so the first option, if any, is awarded.
            int pick = (total > 0) ? RandomUtil.getInt(total) : -1;
            for (PrizeConfig.WeightedPrize option : options) {
                if ((pick -= option.weight) < 0) {
                    award(plobj, option.prize);
                    break;
                }
            }

        } else {
            Log.log.warning("Lottery prize not given.", "who", plobj.who(), "prize", prize);
        }
    }

    /** Logs the failure to give a prize. */
    protected static class LogListener<T> implements ResultListener<T>
    {
        /**
         * Keeps the player and prize only for the failure message.
         */
        public LogListener (PlayerObject plobj, PrizeConfig prize)
        {
            _plobj = plobj;
            _prize = prize;
        }

        /**
         * Success needs no action; the prize was given.
         */
        public void requestCompleted (T result)
        {
        }

        public void requestFailed (Exception cause)
        {
            Log.log.warning("Could not give lottery prize.", "who", _plobj.who(), "prize", _prize,
                cause);
        }

        protected PlayerObject _plobj;
        protected PrizeConfig _prize;
    }

    /**
     * Supplied by injection; _omgr is handed to each lead interval.
     */
    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected ProjectXAdminManager _adminmgr;
    @Inject protected KnightManager _knightmgr;
    @Inject protected ItemManager _itemmgr;
    @Inject protected ProjectXCoinManager _coinmgr;
}
