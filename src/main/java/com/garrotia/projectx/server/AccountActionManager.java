/*
 * Polls the account-action store and applies each action to the matching player. The constructor
 * waits 60 seconds, then registers a lead interval with the peer manager that calls
 * handleNewAccountActions every 10 seconds. Each run loads up to 50 actions on the auth invoker
 * and dispatches each one on success. It then posts a unit that writes the batch back through
 * updateActions. The _processingActions flag stops a second batch from starting until that write
 * succeeds or either database step fails.
 */
package com.garrotia.projectx.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.jdbc.RepositoryUnit;
import com.samskivert.util.Invoker;
import com.garrotia.presents.annotation.AuthInvoker;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.data.PlayerData;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.reward.server.RewardManager;
import com.garrotia.projectx.server.persist.KnightRepository;
import com.garrotia.projectx.server.persist.NameMapRecord;
import com.garrotia.user.AccountAction;
import com.garrotia.user.depot.AccountActionRepository;
import com.garrotia.util.Name;

import java.util.Iterator;
import java.util.List;

/**
 * Periodically checks for and handles new account actions.
 */
@Singleton
public class AccountActionManager
{
    /**
     * Action code for which handleAccountAction ends the player's session.
     */
    public static final int ACCOUNT_BANNED = 100;
    /**
     * handleAccountAction has no case for this code or the next one, so actions carrying them
     * reach the default branch and are logged as unknown.
     */
    public static final int _WAS_SUPPORT_REQUEST_UPDATED = 101;
    public static final int _WAS_CHAT_LOG_REQUEST = 102;

    @Inject public AccountActionManager (final PresentsDObjectMgr omgr)
    {
        final ProjectXPeerManager.LeadInterval leadInterval = new ProjectXPeerManager.LeadInterval(omgr) {
            @Override public void schedule () {
                // Uses NEW_ACCOUNT_ACTION_INTERVAL, 10000 ms, as the period between checks.
                schedule(NEW_ACCOUNT_ACTION_INTERVAL, true);
            }
            @Override public void expired () {
                handleNewAccountActions();
            }
        };
        // One-shot delay of NEW_ACCOUNT_ACTION_INTERVAL * 6 = 60000 ms before the lead interval is
        // handed to the peer manager.
        omgr.newInterval(new Runnable() {
            public void run () {
                _peermgr.addLeadInterval(leadInterval);
            }
        }).schedule(NEW_ACCOUNT_ACTION_INTERVAL * 6);
    }

    /**
     * Called periodically by the lead server to check for new account actions.
     */
    protected void handleNewAccountActions ()
    {
        // avoid processing account actions twice
        if (_processingActions) {
            return;
        }
        _processingActions = true;

        // The fetch runs on the auth invoker thread, and processing happens in handleSuccess once
        // the result is back.
        _authInvoker.postUnit(new RepositoryUnit("getAccountActions") {
            @Override public void invokePersist () {
                // Stored in a field of the unit so that handleSuccess can read it after
                // invokePersist returns.
                _actions = _aarepo.getActions("projectx", MAX_ACTIONS);
            }
            @Override public void handleSuccess () {
                processActions(_actions);
            }
            @Override public void handleFailure (Exception cause) {
                super.handleFailure(cause);
                // Clearing the flag here lets the next interval tick retry the fetch; otherwise
                // polling would stop for good.
                _processingActions = false;
            }
            protected List<AccountAction> _actions;
        });
    }

    protected void processActions (List<AccountAction> actions)
    {
        for (Iterator<AccountAction> it = actions.iterator(); it.hasNext(); ) {
            AccountAction ba = it.next();
            try {
                handleAccountAction(ba);
            } catch (Throwable t) {
                // if we failed processing the account action, remove it from the list so that we
                // continue to try to process actions but don't try to re-process this one
                it.remove();
                Log.log.warning("Failure handling account action, skipping.", "action", ba, t);
            }
        }

        // update the account action list on the database so that we don't retrieve these actions
        // again
        final List<AccountAction> actions2 = actions;
        // The unit name carries the batch size, for example "updateActions:50" for a full batch.
        String uname = "updateActions:" + actions.size();
        _authInvoker.postUnit(new RepositoryUnit(uname) {
            @Override public void invokePersist () {
                _aarepo.updateActions(actions2, "projectx");
            }
            @Override public void handleSuccess () {
                // Only now may a new batch start, so a tick that fires while the write is pending
                // is skipped.
                _processingActions = false;
            }
            @Override public void handleFailure (Exception cause) {
                super.handleFailure(cause);
                _processingActions = false;
            }
        });
    }

    /**
     * Dispatches on the numeric action code. Codes 3 and 5 are accepted with no effect. The
     * default branch only logs and does not throw, so an unrecognised action stays in the list and
     * is written back with the rest.
     */
    protected void handleAccountAction (AccountAction aa)
    {
        Name username = new Name(aa.accountName);
        switch (aa.action) {
        case 1:
            coinsUpdated(username);
            break;

        case 3:
        case 5:
            // nothing to do!
            break;

        case 8:
            noteReward(username);
            break;

        case ACCOUNT_BANNED:
            bootUser(username);
            break;

        default:
            Log.log.warning("Unknown account action", "action", aa);
            break;
        }
    }

    /**
     * Refreshes the coin count for the account through a ClientAction keyed by username; the work
     * is done in execute with the player object.
     */
    protected void coinsUpdated (Name username)
    {
        _peermgr.invokeClientAction(username, new ProjectXPeerManager.ClientAction(username) {
            @Override protected void execute (PlayerObject player) {
                // tell the coin manager to go refresh this user's coin count
                _coinmgr.updateCoinCount(player);
            }
            // Injected into the action object itself rather than taken from this manager.
            @Inject protected transient ProjectXCoinManager _coinmgr;
        });
    }

    protected void bootUser (Name username)
    {
        _peermgr.invokeClientAction(username, new ProjectXPeerManager.ClientAction(username) {
            @Override protected void execute (PlayerObject player) {
                _clmgr.getClient(player.username).endSession();
            }
        });
    }

    /**
     * Rewards go to the knight in the loaded PlayerData if there is one. Otherwise the account's
     * knights are resolved on the auth invoker and the first returned record is used.
     */
    protected void noteReward (Name username)
    {
        // issue any pending rewards to the loaded knight, or else to the account's first knight
        PlayerData pdata = _peermgr.getClient(username);
        final String accountName = username.toString();
        if (pdata != null && pdata.getKnight() != null) {
            claimRewards(accountName, pdata.getKnightId(), pdata.getKnight());
        } else {
            _authInvoker.postUnit(new Invoker.Unit() {
                @Override public boolean invoke () {
                    _knightRecords = _knightRepo.resolveKnights(accountName);
                    return true;
                }
                @Override public void handleResult () {
                    // An account with no knight records gets nothing, and the action is still
                    // treated as handled.
                    if (_knightRecords == null || _knightRecords.isEmpty()) {
                        return;
                    }
                    NameMapRecord firstKnight = _knightRecords.get(0);
                    claimRewards(accountName, firstKnight.knightId, new Name(firstKnight.name));
                }
                protected List<NameMapRecord> _knightRecords;
            });
        }
    }

    /**
     * Redemption always runs on the auth invoker, including when called from handleResult. The
     * unit name includes the account name, for example "redeemUnclaimedRewards(bob)".
     */
    protected void claimRewards (final String accountName, final int knightId, final Name knight)
    {
        _authInvoker.postUnit(new Invoker.Unit("redeemUnclaimedRewards(" + accountName + ")") {
            @Override public boolean invoke () {
                _rewardmgr.redeemUnclaimedRewards(accountName, knightId, knight);
                return true;
            }
        });
    }

    /**
     * Set when a fetch is posted; cleared after the update write succeeds, or when either the
     * fetch or the write fails.
     */
    protected boolean _processingActions;

    @Inject protected AccountActionRepository _aarepo;
    @Inject @AuthInvoker protected Invoker _authInvoker;
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected RewardManager _rewardmgr;
    @Inject protected KnightRepository _knightRepo;

    /**
     * In milliseconds, so checks happen every 10 seconds.
     */
    protected static final long NEW_ACCOUNT_ACTION_INTERVAL = 10000L;

    /** The maximum number of account actions we'll process in one batch. */
    protected static final int MAX_ACTIONS = 50;
}
