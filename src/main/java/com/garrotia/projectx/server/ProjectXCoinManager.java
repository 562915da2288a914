/*
 * Extends the coin manager with crystal bookkeeping for player objects. Database work runs as
 * units on the main invoker, and a player's crystal field is set only in the success callbacks.
 * Coin history is summarized every six hours through a lead interval registered with the peer
 * manager. An insufficient-funds failure on reservation is turned into an m.nsf_energy invocation
 * error, and a single static audit logger named coin is shared by the constructor and
 * getAuditLogger.
 */
package com.garrotia.projectx.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.io.PersistenceException;
import com.samskivert.jdbc.RepositoryListenerUnit;
import com.samskivert.jdbc.RepositoryUnit;
import com.samskivert.jdbc.WriteOnlyUnit;
import com.samskivert.util.AuditLogger;
import com.samskivert.util.IntResultListener;
import com.samskivert.util.Invoker;
import com.samskivert.util.ResultListener;
import com.garrotia.coin.server.CoinManager;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;

@Singleton
public class ProjectXCoinManager extends CoinManager
{
    public static final String MAIL_ACCOUNT_NAME = "@@MAIL@@";

    public static AuditLogger getAuditLogger ()
    {
        return _auditLogger;
    }

    @Inject public ProjectXCoinManager (
        PersistenceContext ctx, @MainInvoker Invoker invoker,
        PresentsDObjectMgr omgr, ProjectXPeerManager peermgr)
        throws PersistenceException
    {
        // The audit logger can be passed to super because it is a static field, initialized with
        // the class before any instance exists.
        super(ctx, null, _auditLogger, null, invoker, false);

        // summarize the coin history every six hours
        peermgr.addLeadInterval(new ProjectXPeerManager.LeadInterval(omgr) {
            @Override public void schedule () {
                // 6*60*60*1000 = 21,600,000 milliseconds, which is six hours; the long suffix
                // keeps the product in long arithmetic.
                schedule(6*60*60*1000L, true);
            }
            @Override public void expired () {
                // The summary writes to the database, so it is posted to the invoker as a
                // write-only unit rather than run directly in expired.
                _invoker.postUnit(new WriteOnlyUnit("CoinManager:summarizeCoinHistory") {
                    @Override public void invokePersist () throws Exception {
                        summarizeCoinHistory(true);
                    }
                });
            }
        });
    }

    /**
     * Grants a user some number of coins, updating the player's crystal count.
     */
    public void grantCoins (final PlayerObject player, final int coins, final int gid,
                            final String descrip, ResultListener<Void> rl)
    {
        // The coins are added in the database first. The crystal field changes only in
        // handleSuccess, so a failed write leaves the player's count as it was.
        _invoker.postUnit(new RepositoryListenerUnit<Void>("grantCoins", rl) {
            @Override public Void invokePersistResult () throws Exception {
                _coinRepo.addCoins(player.username.toString(), coins, gid, descrip);
                return null;
            }
            @Override public void handleSuccess () {
                // Example: a player showing 100 crystal who is granted 25 shows 125 once the write
                // succeeds. Calling super.handleSuccess keeps the base unit's success handling for
                // rl.
                player.setCrystal(player.crystal + coins);
                super.handleSuccess();
            }
        });
    }

    /**
     * Updates a player's coin count from the database.
     */
    public void updateCoinCount (final PlayerObject user)
    {
        _invoker.postUnit(new RepositoryUnit("updateCoinCount") {
            @Override public void invokePersist () throws Exception {
                // The count read on the invoker is held in _coins until handleSuccess applies it.
                // On failure the crystal field is left unchanged and only a warning is logged.
                _coins = _coinRepo.getCoinCount(user.username.toString());
            }
            @Override public void handleSuccess () {
                user.setCrystal(_coins);
            }
            @Override public void handleFailure (Exception e) {
                Log.log.warning("Error updating coin count.", "user", user.who(), e);
            }
            protected int _coins;
        });
    }

    @Override // documentation inherited
    public void reserveCoins (String accountName, int coins, final IntResultListener rl)
    {
        super.reserveCoins(accountName, coins, new IntResultListener() {
            public void requestCompleted (int result) {
                rl.requestCompleted(result);
            }
            public void requestFailed (Exception cause) {
                // Only InsufficientFundsException is mapped to m.nsf_energy; other failures and
                // every success pass through to rl unchanged.
                rl.requestFailed(cause instanceof InsufficientFundsException ?
                                 new InvocationException("m.nsf_energy") : cause);
            }
        });
    }

    protected static AuditLogger _auditLogger = ProjectXServer.createAuditLogger("coin");
}
