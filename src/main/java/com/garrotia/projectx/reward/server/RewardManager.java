/*
 * Keeps an in-memory table of active reward definitions, refreshed hourly from the reward
 * repository, and redeems a player's activated rewards by passing each one to the handler
 * registered for its type. init must run before redemption, since it registers the item and
 * expiring-item handlers and starts the refresh. Until the first refresh completes the table is
 * empty, so no reward is found. The refresh does its database work on the auth invoker and
 * rebuilds the table in handleResult, and redemption reads that same table.
 */
package com.garrotia.projectx.reward.server;

import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.io.PersistenceException;
import com.samskivert.jdbc.ConnectionProvider;
import com.samskivert.util.HashIntMap;
import com.samskivert.util.IntMaps;
import com.samskivert.util.Invoker;
import com.garrotia.config.ConfigManager;
import com.garrotia.presents.annotation.AuthInvoker;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.projectx.reward.Log;
import com.garrotia.projectx.uplink.server.UplinkManager;
import com.garrotia.user.depot.RewardInfoRecord;
import com.garrotia.user.depot.RewardRecord;
import com.garrotia.user.depot.RewardRepository;
import com.garrotia.util.Name;

import java.util.HashMap;
import java.util.List;

/**
 * Manages rewards.
 */
@Singleton
public class RewardManager
{
    @Inject public RewardManager (ConnectionProvider conProvider)
        throws PersistenceException
    {
        _rewardrep = new RewardRepository(conProvider);
    }

    /**
     * Initialize the reward manager.
     */
    public void init ()
    {
        registerHandler(new ItemRewardHandler(_uplinkmgr, _cfgmgr));
        registerHandler(new ExpireItemRewardHandler(_uplinkmgr, _cfgmgr));

        // The first run at delay 0 fills the table right away; later runs follow every
        // UPDATE_INTERVAL.
        _omgr.newInterval(new Runnable() {
            public void run () {
                updateRewardInfoRecords();
            }
        }).schedule(0, UPDATE_INTERVAL);
    }

    /**
     * Go through all unclaimed rewards for this user and try to redeem them.
     */
    public void redeemUnclaimedRewards (String accountName, int knightId, Name knightName)
    {
        // Loads this account's activated records. Each one must match a valid active definition,
        // have a handler and have no redeemerIdent before its handler is called.
        List<RewardRecord> rewards = _rewardrep.loadActivatedRewards(accountName);
        for (RewardRecord record : rewards) {
            RewardDefinition reward = _activeRewards.get(record.rewardId);
            if (reward == null || !isValid(reward)) {
                Log.log.warning("Could not find valid reward definiton", "rewardId", record.rewardId);
                continue;
            }

            RewardHandler rh = getHandler(reward);
            if (rh == null) {
                // already logged
                continue;
            }

            if (record.redeemerIdent != null) {
                // already redeemed
                continue;
            }

            if (rh.applyReward(knightId, knightName, reward, record)) {
                // Only a true result records the redemption under the knight's normalized name, so
                // a failed record stays unredeemed and can be tried again on a later call.
                _rewardrep.redeemReward(record, knightName.getNormal());
            } else {
                Log.log.warning("Could not redeem reward.", "rewardId", record.rewardId);
            }
        }
    }

    protected void registerHandler (RewardHandler handler)
    {
        // A later handler with the same type replaces an earlier one.
        _handlers.put(handler.getType(), handler);
    }

    /**
     * Get the handler of the given record's type.
     */
    protected RewardHandler getHandler (RewardRecord record)
    {
        return getHandler(_activeRewards.get(record.rewardId));
    }

    /**
     * Get the handler of the given reward's type.
     */
    protected RewardHandler getHandler (RewardDefinition reward)
    {
        RewardHandler rh = null;
        // A null or invalid definition gives null without logging; only a valid definition with an
        // unknown type logs a warning.
        if (reward != null && reward.isValid()) {
            rh = _handlers.get(reward.getType());
            if (rh == null) {
                Log.log.warning("Could not find reward handler", "reward", reward);
            }
        }
        return rh;
    }

    /**
     * Determine if this reward is valid.
     */
    protected boolean isValid (RewardDefinition reward)
    {
        RewardHandler rh = getHandler(reward);
        // Requires both a registered handler and that handler's own argument check; the base check
        // accepts any args.
        return (rh != null && rh.isValid(reward.getArgs()));
    }

    /**
     * Load up the active rewards from the database.
     */
    protected void updateRewardInfoRecords ()
    {
        _authInvoker.postUnit(new Invoker.Unit("RewardManager:updateRewardInfoRecords") {
            @Override public boolean invoke () {
                // Runs on the auth invoker: expired rewards are purged before the active ones are
                // loaded.
                _rewardrep.purgeExpiredRewards();
                _list = _rewardrep.loadActiveRewards();
                return true;
            }

            @Override public void handleResult () {
                // The table is cleared even when loading returned null, so a null load leaves no
                // active rewards until the next refresh.
                _activeRewards.clear();
                if (_list == null) {
                    return;
                }

                for (RewardInfoRecord record : _list) {
                    RewardDefinition rd = new RewardDefinition(record);
                    // Definitions that fail isValid, such as those without the "SK:" prefix or
                    // with an unregistered type, are dropped here.
                    if (isValid(rd)) {
                        _activeRewards.put(record.rewardId, rd);
                    }
                }
            }

            protected List<RewardInfoRecord> _list;
        });
    }

    protected RewardRepository _rewardrep;
    protected HashIntMap<RewardDefinition> _activeRewards =
        IntMaps.newHashIntMap();
    protected HashMap<String, RewardHandler> _handlers = Maps.newHashMap();

    @Inject protected PresentsDObjectMgr _omgr;
    @Inject @AuthInvoker protected Invoker _authInvoker;
    @Inject protected UplinkManager _uplinkmgr;
    @Inject protected ConfigManager _cfgmgr;

    /** The elapsed millis interval in which to re-grab our reward info. */
    protected static final long UPDATE_INTERVAL = 1 * 60 * 60 * 1000L;
}
