/*
 * Serves a player's knight requests on a server node: choosing, creating, deleting, renaming and
 * transferring knights, plus spending energy and updating flags, memories and objectives on the
 * live player object. Database work is posted to the main invoker as units, and their success
 * handlers apply the results. Activation copies a KnightActivationInfo into the player inside one
 * transaction, maps the player in _players by knight name and notifies every ActivationObserver.
 * Crowns, items and messages reach knights hosted on other nodes through peer requests and
 * actions. init must run before any name is validated, because it sets the dynamic reserved names.
 */
package com.garrotia.projectx.server;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.DuplicateKeyException;
import com.samskivert.jdbc.RepositoryListenerUnit;
import com.samskivert.jdbc.RepositoryUnit;
import com.samskivert.jdbc.WriteOnlyUnit;
import com.samskivert.util.ArrayUtil;
import com.samskivert.util.Calendars;
import com.samskivert.util.ChainedResultListener;
import com.samskivert.util.ComplainingListener;
import com.samskivert.util.IntResultListener;
import com.samskivert.util.Invoker;
import com.samskivert.util.ListUtil;
import com.samskivert.util.ObserverList;
import com.samskivert.util.ResultListener;
import com.samskivert.util.StringUtil;
import com.samskivert.util.Tuple;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.cron.server.CronLogic;
import com.garrotia.crowd.chat.server.SpeakUtil;
import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.crowd.server.BodyManager;
import com.garrotia.crowd.server.PlaceRegistry;
import com.garrotia.facebook.FQL;
import com.garrotia.facebook.FacebookSessionApi;
import com.garrotia.media.image.ColorPository;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.peer.data.NodeObject;
import com.garrotia.presents.peer.server.PeerManager;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.presents.util.IgnoreConfirmAdapter;
import com.garrotia.presents.util.PersistingUnit;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.admin.data.ItemPackConfigObject;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.config.ObjectiveConfig;
import com.garrotia.projectx.config.Persistence;
import com.garrotia.projectx.craft.data.Recipe;
import com.garrotia.projectx.craft.server.persist.RecipeRepository;
import com.garrotia.projectx.data.AvailableKnight;
import com.garrotia.projectx.data.CatalogPurchase;
import com.garrotia.projectx.data.KnightMarshaller;
import com.garrotia.projectx.data.Memory;
import com.garrotia.projectx.data.Objective;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.dungeon.server.DungeonManager;
import com.garrotia.projectx.dungeon.server.Gate;
import com.garrotia.projectx.dungeon.server.persist.DungeonRepository;
import com.garrotia.projectx.dungeon.server.persist.GateProgressRecord;
import com.garrotia.projectx.guild.data.GuildMemberEntry;
import com.garrotia.projectx.guild.data.GuildObject;
import com.garrotia.projectx.guild.server.GuildManager;
import com.garrotia.projectx.guild.server.persist.GuildMemberRecord;
import com.garrotia.projectx.guild.server.persist.GuildRepository;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.item.server.persist.ItemRepository;
import com.garrotia.projectx.item.util.ItemUtil;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.server.persist.KnightCatalogRecord;
import com.garrotia.projectx.server.persist.KnightRecord;
import com.garrotia.projectx.server.persist.KnightRepository;
import com.garrotia.projectx.server.persist.NameMapRecord;
import com.garrotia.projectx.server.persist.PlayerRecord;
import com.garrotia.projectx.server.persist.PlayerRepository;
import com.garrotia.projectx.server.persist.StoredObjective;
import com.garrotia.projectx.server.util.PresentsExecutor;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.social.server.SocialManager;
import com.garrotia.projectx.social.server.persist.FriendRecord;
import com.garrotia.projectx.social.server.persist.FriendRepository;
import com.garrotia.projectx.town.data.TownSummary;
import com.garrotia.projectx.town.server.TownManager;
import com.garrotia.projectx.uplink.data.MailType;
import com.garrotia.projectx.uplink.data.MultiAttachment;
import com.garrotia.projectx.uplink.data.NewMailInfo;
import com.garrotia.projectx.uplink.data.SystemSender;
import com.garrotia.projectx.uplink.server.UplinkManager;
import com.garrotia.projectx.uplink.server.persist.UplinkRepository;
import com.garrotia.projectx.util.NameFactory;
import com.garrotia.projectx.util.NameValidator;
import com.garrotia.projectx.util.Resulting;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.user.ExternalAuther;
import com.garrotia.user.OOOUser;
import com.garrotia.user.depot.DepotUserRepository;
import com.garrotia.user.depot.ExternalAuthRepository;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;
import com.garrotia.util.ResourceUtil;
import com.garrotia.whirled.zone.server.ZoneRegistry;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Manages the ProjectX implementation of the {@link KnightService}.
 */
@Singleton
public class KnightManager
    implements KnightProvider, ProjectXCodes, ItemCodes
{
    /**
     * Interface by which activation notification is provided.
     */
    public interface ActivationObserver
    {
        /**
         * Notifies the observer that the specified player object has been activated.
         */
        void knightActivated (PlayerObject plobj);
    }

    /**
     * Installs the specified activation observer with this manager.
     *
     * @see ActivationObserver
     */
    public void addActivationObserver (ActivationObserver observer)
    {
        // Observers added here are called by finishActivation each time a knight finishes
        // activating, after the player has been put in _players.
        _actobs.add(observer);
    }

    /**
     * Removes the specified activation observer.
     */
    public void removeActivationObserver (ActivationObserver observer)
    {
        _actobs.remove(observer);
    }

    /**
     * Returns the node player with the specified knight name, or <code>null</code> if no player is
     * mapped by that name.
     */
    public PlayerObject getPlayer (Name knight)
    {
        // The map holds only players activated on this node, filled by finishActivation and
        // reactivateKnight, so a knight online on another node yields null here.
        return _players.get(knight);
    }

    /**
     * Clears the specified mapping.
     */
    public void unmapPlayer (Name knight)
    {
        // Only the name mapping is dropped; the player object itself is not changed.
        _players.remove(knight);
    }

    /**
     * Returns a collection containing all active node players.
     */
    public Collection<PlayerObject> getPlayers ()
    {
        // The returned collection is a view backed by _players, so it reflects players mapped or
        // unmapped after this call.
        return _players.values();
    }

    /**
     * Grants crowns to the specified knight.
     */
    public void grantCrowns (Name knight, int crowns)
    {
        // A null bundle and message make GrantCrownsRequest skip its chat notice.
        grantCrowns(knight, crowns, null, null);
    }
    
    /**
     * Grants crowns to the specified knight, writing them to the database directly if the knight
     * cannot be reached online.
     */
    public void grantCrowns (Name knight, int crowns, final String bundle, final String msg)
    {
        // The request is routed by the peer manager to whichever node hosts the knight and applied
        // there to the live player. Any failure it reports falls back to writing the crowns
        // straight to the repository on the invoker, and the message is then dropped.
        _peermgr.invokeKnightRequest(
                new GrantCrownsRequest(knight, crowns, bundle, msg),
                new InvocationService.ResultListener() {
            // The crowns were already added by GrantCrownsRequest.execute on the hosting node.
            public void requestProcessed (Object result) {
                // nothing to do
            }

            public void requestFailed (String cause) {
                _invoker.postUnit(new WriteOnlyUnit("grantCrowns") {
                        public void invokePersist () {
                            _knightrepo.grantCrowns(knight, crowns);
                        }
                    });
            }
        });        
    }

    /**
     * Grants crowns to the specified local player.
     */
    public void grantCrowns (PlayerObject plobj, int crowns)
    {
        plobj.adjustCrowns(crowns);
    }

    /**
     * Sends an info message to the specified knight.
     */
    public void sendInfo (Name knight, String bundle, String msg)
    {
        // Sent as a one-way action with no result listener, so unlike grantCrowns there is no
        // offline fallback.
        _peermgr.invokeKnightAction(knight, new KnightMessage(knight, bundle, msg));
    }

    /**
     * Sends an info message to each of the specified knights.
     */
    public void sendInfo (Iterable<Name> knights, String bundle, String msg)
    {
        for (Name knight : knights) {
            sendInfo(knight, bundle, msg);
        }
    }

    /**
     * Creates an item and grants it to the specified knight.
     */
    public void grantItem (
        final Name knight, int bagId, final ConfigReference<ItemConfig> config,
        ItemManager.ItemConfigurator configger)
    {
        grantItem(knight, bagId, config, configger, null, null);
    }
    
    /**
     * Creates an item and grants it to the specified knight, optionally sending a message.
     */
    public void grantItem (
        final Name knight, int bagId, final ConfigReference<ItemConfig> config,
        ItemManager.ItemConfigurator configger, final String bundle, final String msg)
    {
        // The item is created and stored first; only once that completes is it sent, through
        // GrantItemAction, to the node hosting the knight, where it is added to the player's
        // items.
        _itemmgr.createItem(config, configger, bagId, new ResultListener<Item>() {
            public void requestCompleted (Item item) {
                _peermgr.invokeKnightAction(
                    knight, new GrantItemAction(knight, item, bundle, msg));
            }
            public void requestFailed (Exception cause) {
                // A failure is only logged; the caller gets no callback either way.
                Log.log.warning("Could not grant item",
                    "config", config, "knight", knight, "bagId", bagId, cause);
            }
        });
    }

    /**
     * Handles post-tutorial logic.
     */
    public void tutorialComplete (PlayerObject plobj)
    {
        // Flag 32 is the same bit finishActivation checks to decide whether to start the tutorial.
        // The NOOP listener means a failed write is not reported.
        setFlag(plobj, 32, true, new ResultListener.NOOP<Void>());
        _uplinkman.deliverSystem(SystemSender.ORIENTATION, plobj.knightId, plobj.knight,
            "s.tut_complete", "m.tut_complete", null, null);
    }

    /**
     * Uses the specified amount of energy, drawing on vapor first and then on crystal.
     *
     * @param description a human-readable description of the spending.
     * @param rl called with null on successful completion, or a failure code on failure.
     */
    public void useEnergy (
            PlayerObject plobj, int amount, int type, String description, ResultListener<Void> rl)
    {
        // A zero amount completes at once without touching vapor or crystal and without logging a
        // spend event.
        if (amount == 0) {
            rl.requestCompleted(null);
            return;
        }
        long now = System.currentTimeMillis();
        // The check uses the total reported by getEnergy at this instant; if it falls short the
        // listener fails with m.nsf_energy and nothing is deducted.
        if (plobj.getEnergy(now) < amount) {
            rl.requestFailed(new InvocationException("m.nsf_energy"));
            return;
        }
        Object plmgr = _plreg.getPlaceManager(plobj.getPlaceOid());
        // The effect fires only when the player stands in a Tudey scene and has a pawn, and it
        // fires before the spend is known to succeed.
        if (plmgr instanceof TudeySceneManager && plobj.pawnId > 0) {
            TudeySceneManager scmgr = (TudeySceneManager)plmgr;
            ActorLogic target = scmgr.getActorLogic(plobj.pawnId);
            scmgr.fireEffect(
                    scmgr.getNextTimestamp(), target, target.getTranslation(), target.getRotation(),
                    "Energy Spent");
        }
        int current = plobj.getVapor(now);
        // Vapor is drawn first, capped at what is held. For example, with 30 vapor and an amount
        // of 50, vapor is 30 and the remaining 20 comes from crystal below.
        final int vapor = Math.min(current, amount);
        plobj.addVapor(now, -vapor);
        PlayerLocal local = plobj.getLocal(PlayerLocal.class);
        // PlayerLocal keeps running totals of vapor and crystal spent by this player.
        local.vaporUsed += vapor;
        int cost = _adminmgr.getServerObject().getElevatorCost(0, false);
        // drainedVapor is set only when this spend carries vapor from at or above the cost to
        // below it. With a cost of 10, current 12 and vapor 5, 12 is at least 10 and 7 is below
        // it, so the flag is set; if current was already 8 it is not.
        if (current >= cost && current - vapor < cost) {
            local.drainedVapor = true;
        }
        // When vapor covers the whole amount no coin reservation is needed and the spend ends
        // here.
        if (vapor == amount) {
            try {
                // If the listener throws, the vapor taken above is added back and no event is
                // logged.
                rl.requestCompleted(null);
                // Unlimited players log no SpendEnergy event on this vapor-only path.
                if (!plobj.isUnlimited()) {
                    _evlog.log(new ProjectXEvent.SpendEnergy(
                            plobj.playerId, type, vapor, 0, description));
                }
            } catch (Throwable t) {
                plobj.addVapor(now, vapor);
            }
            return;
        }
        // Crystal is deducted from the player object before the reservation, so the shown balance
        // drops at once; returnEnergy restores it if the reservation fails.
        final int crystal = amount - vapor;
        plobj.setCrystal(plobj.crystal - crystal);
        local.crystalUsed += crystal;
        // Coins are reserved asynchronously against the account's username; the result decides
        // between finishing the spend and refunding both parts.
        _coinmgr.reserveCoins(plobj.username.toString(), crystal,
                new IntResultListener() {
            public void requestCompleted (int result) {
                finishUseEnergy(plobj, vapor, crystal, result, type, description, rl);
            }
            public void requestFailed (Exception cause) {
                returnEnergy(plobj, vapor, crystal);
                rl.requestFailed(cause);
            }
        });
    }

    /**
     * Finishes the process of using the energy after coins have been reserved.
     */
    protected void finishUseEnergy (PlayerObject plobj, int vapor, int crystal, int reservationId,
            int type, String descrip, ResultListener<Void> rl)
    {
        // The listener runs before the reservation is spent, so its throwing turns into a refund
        // of both energy parts and a returned reservation instead of a spent one.
        try {
            rl.requestCompleted(null);
        } catch (Throwable t) {
            returnEnergy(plobj, vapor, crystal);
            _coinmgr.returnReservation(reservationId, new ComplainingListener(Log.log,
                    "Failed to return reservation.", "who", plobj.who(), "type", type,
                    "descrip", descrip, "amount", crystal));
            return;
        }
        // Failures to spend the reservation are only logged by the ComplainingListener; the caller
        // has already been told of success.
        _coinmgr.spendReservation(reservationId, type, descrip, new ComplainingListener(Log.log,
                "Failed to spend reservation.", "who", plobj.who(), "type", type, "descrip",
                descrip, "amount", crystal));
        // On this path the event is logged without the isUnlimited check made in useEnergy.
        _evlog.log(new ProjectXEvent.SpendEnergy(
                plobj.playerId, type, vapor, crystal, descrip));
    }

    /**
     * Returns energy after a failed spend attempt.
     */
    protected void returnEnergy (PlayerObject plobj, int vapor, int crystal)
    {
        // The transaction groups the vapor and crystal changes so they are committed together, and
        // the finally block commits even if a step throws.
        plobj.startTransaction();
        try {
            plobj.addVapor(System.currentTimeMillis(), vapor);
            plobj.setCrystal(plobj.crystal + crystal);
        } finally {
            plobj.commitTransaction();
        }
    }

    /**
     * Handles updating the specific player flag.
     */
    public void setFlag (final PlayerObject plobj, int flag, boolean value, ResultListener<Void> rl)
    {
        // Setting a flag to its current value completes at once and writes nothing.
        if (plobj.isSet(flag) == value) {
            rl.requestCompleted(null);
            return;
        }
        plobj.set(flag, value);

        // The occupant info is rebuilt from the player to learn the new type; the updater returns
        // true, which requests an update, only when that type changed.
        _bodymgr.updateOccupantInfo(plobj, new OccupantInfo.Updater<ProjectXOccupantInfo>() {
            public boolean update (ProjectXOccupantInfo info) {
                ProjectXOccupantInfo ninfo = new ProjectXOccupantInfo(plobj);
                if (info.type != ninfo.type) {
                    info.type = ninfo.type;
                    return true;
                }
                return false;
            }
        });

        // The flags are captured here so the invoker writes the value as of this change, not
        // whatever the field holds when the unit runs.
        final int flags = plobj.flags;
        _invoker.postUnit(new RepositoryListenerUnit<Void>("setFlag", rl) {
            public Void invokePersistResult () throws Exception {
                _knightrepo.updateFlags(plobj.knightId, flags);
                return null;
            }
        });
    }

    /**
     * Handles updating the specific progress flag.
     */
    public void setProgressFlag (PlayerObject plobj, int flag, boolean on)
    {
        setProgressFlag(plobj, flag, on, new ResultListener.NOOP<Void>());
    }

    /**
     * Handles updating the specific progress flag.
     */
    public void setProgressFlag (
        final PlayerObject plobj, final int flag, final boolean on, ResultListener<Void> rl)
    {
        // An unchanged progress flag completes at once with no write and no mail.
        if (plobj.hasProgress(flag) == on) {
            rl.requestCompleted(null);
            return;
        }

        plobj.setProgress(flag, on);

        // Snapshot taken before posting, as in setFlag.
        final int flags = plobj.progressFlags;
        _invoker.postUnit(
                new Resulting<Boolean>("setProgressFlag", rl, Resulting.TO_VOID) {
            public Boolean invokePersist () throws Exception {
                _knightrepo.updateProgressFlags(plobj.knightId, flags);
                // Turning a flag on also ORs it into the account-wide progress flags, returning
                // true only when the account lacked it. With account flags 1 and flag 2, 3 is
                // written and true returned; with account flags 3, nothing is written and false
                // returned.
                if (on) {
                    int acctProgFlags = _playrepo.from(PlayerRecord.class).
                        where(PlayerRecord.PLAYER_ID.eq(plobj.playerId)).load(PlayerRecord.PROGRESS_FLAGS);
                    if ((acctProgFlags & flag) == 0) {
                        _playrepo.updatePartial(PlayerRecord.getKey(plobj.playerId),
                            PlayerRecord.PROGRESS_FLAGS, acctProgFlags | flag);
                        return true;
                    }
                }
                return false;
            }

            // Runs after the write and sends orientation mail before forwarding the result to rl.
            @Override public void requestCompleted (Boolean result) {
                switch (flag) {
                case 1:
                case 2:
                case 4:
                    MultiAttachment tach = null;
                    MailType type = null;
                    // Flag 1 picks tier_2_pass, flag 2 picks tier_3_pass, and flag 4 picks
                    // haven_reached; other flags send no mail.
                    String mail = flag == 1 ? "tier_2_pass" :
                        (flag == 2 ? "tier_3_pass" : "haven_reached");
                    String subject = "s." + mail, body = "m." + mail;
                    // A true result, meaning the account bit was newly set, attaches one Mist Tank
                    // as system mail; otherwise the body key gets an _nm suffix and nothing is
                    // attached.
                    if (result) {
                        tach = new MultiAttachment(
                            new ConfigReference<ItemConfig>("Energy Tank/Mist Tank"), 1);
                        type = MailType.SYSTEM;
                    } else {
                        body += "_nm";
                    }
                    _uplinkman.deliverSystem(SystemSender.ORIENTATION, plobj.knightId,
                            plobj.knight, subject, body, tach, type);
                    break;
                }

                // Resulting.TO_VOID converts the Boolean so rl receives a Void result.
                super.requestCompleted(result);
            }
        });
    }

    /**
     * Handles updating the specified player memory.
     */
    public void setMemory (PlayerObject plobj, String name, Persistence persistence)
    {
        setMemory(plobj, name, persistence, new ResultListener.NOOP<Void>());
    }

    /**
     * Handles updating the specified player memory.
     */
    public void setMemory (
        final PlayerObject plobj, String name, Persistence persistence, ResultListener<Void> rl)
    {
        Memory omemory = plobj.memories.get(name);
        Persistence opersistence = (omemory == null) ? null : omemory.persistence;
        // A memory that is absent counts as null persistence, so clearing a memory that does not
        // exist is a no-op.
        if (opersistence == persistence) {
            rl.requestCompleted(null);
            return;
        }
        plobj.setMemory(name, persistence);

        // Only changes into or out of KNIGHT persistence touch the database. For example, null to
        // KNIGHT writes, KNIGHT to null writes, and a change between two other levels only updates
        // the player object.
        if (opersistence != Persistence.KNIGHT && persistence != Persistence.KNIGHT) {
            rl.requestCompleted(null);
            return;
        }
        // The whole list of knight-persistent memory names is rebuilt and written, not just the
        // changed entry.
        final List<String> memories = Lists.newArrayList();
        for (Memory memory : plobj.memories) {
            if (memory.persistence == Persistence.KNIGHT) {
                memories.add(memory.getName());
            }
        }
        _invoker.postUnit(new RepositoryListenerUnit<Void>("setMemory", rl) {
            public Void invokePersistResult () throws Exception {
                _knightrepo.updateMemories(plobj.knightId, memories);
                return null;
            }
        });
    }

    /**
     * Handles updating the specified player objective.
     */
    public void setObjective (
        PlayerObject plobj, String name, ObjectiveConfig config, Persistence persistence)
    {
        setObjective(plobj, name, config, persistence, new ResultListener.NOOP<Void>());
    }

    /**
     * Handles updating the specified player objective.
     */
    public void setObjective (
        final PlayerObject plobj, String name, ObjectiveConfig config,
        Persistence persistence, ResultListener<Void> rl)
    {
        Objective oobjective = plobj.getObjective(name);
        ObjectiveConfig oconfig = null;
        Persistence opersistence = null;
        if (oobjective != null) {
            oconfig = oobjective.config;
            opersistence = oobjective.persistence;
        }
        // The call is a no-op when the config is unchanged and either the config is null, whatever
        // the persistence, or the persistence is also unchanged.
        if (Objects.equal(oconfig, config) && (config == null || opersistence == persistence)) {
            rl.requestCompleted(null);
            return;
        }
        plobj.setObjective(name, config, persistence);

        // As with memories, only transitions involving KNIGHT persistence are written.
        if (opersistence != Persistence.KNIGHT && persistence != Persistence.KNIGHT) {
            rl.requestCompleted(null);
            return;
        }
        // Every knight-persistent objective is stored with its name and config, replacing the
        // stored list.
        final List<StoredObjective> objectives = Lists.newArrayList();
        for (Objective objective : plobj.objectives) {
            if (objective.persistence == Persistence.KNIGHT) {
                objectives.add(new StoredObjective(objective.getName(), objective.config));
            }
        }
        _invoker.postUnit(new RepositoryListenerUnit<Void>("setObjective", rl) {
            public Void invokePersistResult () throws Exception {
                _knightrepo.updateObjectives(plobj.knightId, objectives);
                return null;
            }
        });
    }

    /**
     * Reinitializes a reactivated knight, resolving its guild first if it has one.
     */
    public void reactivateKnight (final PlayerObject plobj, ResultListener<Void> rl)
    {
        // A knight with guild id 0 has no guild to resolve, so reactivation and the listener run
        // synchronously.
        if (plobj.guildId == 0) {
            reactivateKnight(plobj);
            rl.requestCompleted(null);
            return;
        }
        // Only completion is overridden; the chained listener passes failures on to rl, which it
        // holds as _target.
        _guildmgr.resolveGuild(plobj.guildId, new ChainedResultListener<DObject[], Void>(rl) {
            public void requestCompleted (DObject[] result) {
                reactivateKnight(plobj);
                _target.requestCompleted(null);
            }
        });
    }

    /**
     * Fetches knight information and activates the player with the chosen knight.
     */
    public void chooseKnight (
            ClientObject caller, final Name name, final InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        // The three checks run in order and each throws m.internal_error: the player must not be
        // queued, must still be selecting, and must own the named knight.
        final PlayerObject plobj = (PlayerObject)caller;
        ensureUnenqueued(plobj);
        ensurePreselection(plobj);
        ensureKnightAvailable(plobj, name);

        // The language is read here from the player's credentials, before the unit runs on the
        // invoker.
        final String language = plobj.getLocal(PlayerLocal.class).credentials.language;
        _invoker.postUnit(new PersistingUnit("chooseKnight", cl, "who", plobj.who(), "name", name) {
            @Override public void invokePersistent () throws Exception {
                KnightRecord krec = _knightrepo.loadKnight(name);
                // A missing or inactive record fails the unit, and PersistingUnit reports the
                // failure to cl.
                if (krec == null || !krec.isActive()) {
                    throw new Exception("Missing knight record for " + name);
                }
                // All data the knight needs is gathered in this one invoker pass and held in _kai
                // until handleSuccess.
                _kai = new KnightActivationInfo(krec, _itemrepo.loadItems(krec.bagId));
                _kai.dropCounts = _itemrepo.getPendingDeletions(krec.bagId);
                _kai.newMailInfo = _uplinkman.getNewMailInfo(krec.knightId, language);
                _kai.friends = _friendrepo.loadFriends(krec.knightId);
                _kai.gmember = _guildrepo.loadGuildMember(krec.knightId);
                _kai.recipes = _reciperepo.loadRecipes(krec.knightId);
                _kai.gateProgress = _dungeonrepo.loadGateProgressByKnight(krec.knightId);
                _kai.catPurchases = _knightrepo.loadCatalogRecords(krec.knightId);
            }

            @Override public void handleSuccess () {
                // If the player left while data was loading, nothing is activated.
                if (plobj.isActive()) {
                    resolveGuildAndActivate(plobj, _kai, cl);
                }
            }

            protected KnightActivationInfo _kai;
        });
    }

    /**
     * Creates a new knight.
     */
    public void createKnight (
        ClientObject caller, Name oldName, Name name, String helm, String armor,
        String variant, int color, final String steamName,
        final List<Tuple<Long, String>> steamFriends, final InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        final PlayerObject plobj = (PlayerObject)caller;
        ensureUnenqueued(plobj);
        ensurePreselection(plobj);

        // if an old knight is specified, make sure it exists and is unreserved
        int knightId = 0;
        if (oldName != null) {
            // Replacing a knight requires its session seconds to be -1; its id is then reused for
            // the new record, whereas a new slot leaves the id at 0.
            AvailableKnight available = plobj.availableKnights[ensureKnightAvailable(plobj, oldName)];
            if (available.getSessionSeconds() != -1) {
                Log.log.warning("User tried to replace unreserved knight.", "who", plobj.who());
                throw new InvocationException("m.internal_error");
            }
            knightId = available.getId();
        } else if (plobj.availableKnights.length == 3) {
            // Without a knight to replace, a player who already has three knights is refused.
            Log.log.warning("User already at maximum number of knights.", "who", plobj.who());
            throw new InvocationException("m.internal_error");
        }

        // check validity, profanity, and reserved names
        name = validateAndSanitizeName(name, plobj);

        // validate variant and color
        if (!ListUtil.contains(STARTER_VARIANTS, variant)) {
            // Each validation failure below logs a warning and throws the generic m.internal_error
            // rather than a specific code.
            Log.log.warning("User requested illegal start variant.", "who", plobj.who(),
                "variant", variant);
            throw new InvocationException("m.internal_error");
        }
        // The color index is looked up in the player color class and must exist and be marked as a
        // starter.
        final ColorPository.ColorRecord crec = _colorpos.getClassRecord("player").colors.get(color);
        if (crec == null || !crec.starter) {
            Log.log.warning("User requested illegal start color.", "who", plobj.who(),
                "color", color);
            throw new InvocationException("m.internal_error");
        }

        // find the specified starting items
        ConfigReference<ItemConfig> href = new ConfigReference<ItemConfig>(helm, "Variant", variant);
        ItemConfig hconfig = _cfgmgr.getConfig(ItemConfig.class, href);
        ItemConfig.Original horig = (hconfig == null) ? null : hconfig.getOriginal(_cfgmgr);
        // The helm is resolved with the chosen variant as a parameter; a missing config gives a
        // null original, which fails the instanceof check and is rejected like a non-starter helm.
        if (!(horig instanceof ItemConfig.Helm) || !((ItemConfig.Helm)horig).starter) {
            Log.log.warning("User requested invalid starter helm.", "who", plobj.who(),
                "helm", helm);
            throw new InvocationException("m.internal_error");
        }
        ConfigReference<ItemConfig> aref = new ConfigReference<ItemConfig>(armor, "Variant", variant);
        ItemConfig aconfig = _cfgmgr.getConfig(ItemConfig.class, aref);
        ItemConfig.Original aorig = (aconfig == null) ? null : aconfig.getOriginal(_cfgmgr);
        if (!(aorig instanceof ItemConfig.Armor) || !((ItemConfig.Armor)aorig).starter) {
            Log.log.warning("User requested invalid starter armor.", "who", plobj.who(),
                "armor", armor);
            throw new InvocationException("m.internal_error");
        }

        // create the items
        final Item hitem = horig.createItem(href, _cfgmgr);
        // Starter gear is marked permanent, as are the shield and weapons below.
        hitem.setPermanent(true);
        final Item aitem = aorig.createItem(aref, _cfgmgr);
        aitem.setPermanent(true);
        // The shield and weapon configs are fixed references and are not checked for null like the
        // chosen helm and armor.
        ItemConfig sconfig = _cfgmgr.getConfig(ItemConfig.class, STARTER_SHIELD);
        final Item sitem = sconfig.getOriginal(_cfgmgr).createItem(STARTER_SHIELD, _cfgmgr);
        sitem.setPermanent(true);
        final Item[] witems = new Item[STARTER_WEAPONS.length];
        for (int ii = 0; ii < witems.length; ii++) {
            ItemConfig config = _cfgmgr.getConfig(ItemConfig.class, STARTER_WEAPONS[ii]);
            witems[ii] = config.getOriginal(_cfgmgr).createItem(STARTER_WEAPONS[ii], _cfgmgr);
            witems[ii].setPermanent(true);
        }

        // add any registered test items
        final List<Item> items = Lists.newArrayList();
        items.add(hitem);
        items.add(aitem);
        items.add(sitem);
        Collections.addAll(items, witems);
        for (ItemPackConfigObject.ItemPack ip : _adminmgr.getItemPackConfigObject().itemPacks) {
            // A pack applies when it is a tester pack and the player is a tester, or when the
            // player's id is at or below the pack's id. With a pack id of 1000, player 999 gets
            // permanent items, while tester 1001 gets a tester pack's items without the permanent
            // mark.
            if ((ip.tester && plobj.tokens.isTester()) || plobj.playerId <= ip.playerId) {
                for (ItemConfig.ItemConfigReference ref : ip.items) {
                    ItemConfig config = _cfgmgr.getConfig(ItemConfig.class, ref.ref);
                    // Pack entries whose config cannot be found are skipped silently.
                    if (config != null) {
                        Item titem = config.getOriginal(_cfgmgr).createItem(ref.ref, _cfgmgr);
                        titem.setLocked(ip.locked);
                        if (plobj.playerId <= ip.playerId) {
                            titem.setPermanent(true);
                        }
                        items.add(titem);
                    }
                }
            }
        }

        // create the record
        final KnightRecord krec = new KnightRecord();
        krec.knightId = knightId;
        krec.playerId = plobj.playerId;
        krec.name = name.toString();
        krec.color = crec.getColorPrint();
        krec.setModel(ItemUtil.createPlayerModel(krec.color, false, false, horig, aorig));
        // The equipment array has a slot for each of 0 through 15 (the costume shield is 15). Index
        // 0 holds the helm, 1 the armor, 2 the shield, and weapons go in WEAPON_SLOTS.
        krec.equipment = new long[16];
        // The home town is the starter town, but the last permanent location is the tutorial
        // town's default scene.
        krec.homeTownId = _townmgr.getStarterTownId();
        TownSummary town = _townmgr.getTownSummary(_townmgr.getTutorialTownId());
        krec.lastPermanentZoneId = town.getZoneId();
        krec.lastPermanentSceneId = town.defaultSceneId;
        krec.lastPermanentSceneName = MessageBundle.qualify("town", town.name);
        // A zeroed token for each level type; activate pads older records that have fewer.
        krec.levelTokens = new int[LEVEL_TYPES];
        // Computed now, because activation later sets availableKnights to null.
        final boolean firstKnight = (plobj.availableKnights.length == 0);

        // insert the record
        _invoker.postUnit(new PersistingUnit("createKnight", cl, "who", plobj.who(), "name", name) {
            public void invokePersistent () throws Exception {
                try {
                    // A duplicate key on insert is reported to the client as m.name_in_use, and
                    // nothing else is written.
                    _knightrepo.insertKnight(krec);
                } catch (DuplicateKeyException dke) {
                    throw new InvocationException("m.name_in_use");
                }

                // create the starting bag
                krec.bagId = _itemrepo.insertBag();
                _knightrepo.updateBagId(krec.knightId, krec.bagId);
                for (Item item : items) {
                    _itemrepo.assignItemId(item, krec.bagId);
                }

                // save the equipped items
                krec.equipment[0] = hitem.getItemId();
                krec.equipment[1] = aitem.getItemId();
                krec.equipment[2] = sitem.getItemId();
                for (int ii = 0; ii < witems.length; ii++) {
                    // Weapon i goes to slot WEAPON_SLOTS[i], so STARTER_WEAPONS order decides
                    // which slot each weapon takes.
                    krec.equipment[ItemCodes.WEAPON_SLOTS[ii]] = witems[ii].getItemId();
                }
                _knightrepo.updateEquipment(krec.knightId, krec.equipment);
            }

            @Override public void handleSuccess () {
                // let them log on
                if (plobj.isActive()) {
                    // The new knight is activated from the in-memory record and items without
                    // reloading; its info has no guild member, so no guild is resolved.
                    resolveGuildAndActivate(plobj, new KnightActivationInfo(krec, items), cl);
                }

                // autofriend any facebook and steam friends
                if (firstKnight) {
                    // Auto-friending happens only when the player had no knights before this one.
                    friendFirstKnights(plobj.playerId, krec.getName(), krec.knightId, steamName,
                    		steamFriends);
                }
            }
        });
    }

    /**
     * Removes the specified knight.
     */
    public void deleteKnight (
        ClientObject caller, final Name name, final InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        final PlayerObject plobj = (PlayerObject)caller;
        ensureUnenqueued(plobj);
        ensurePreselection(plobj);

        // determine if we are in a guild
        int guildId = plobj.availableKnights[ensureKnightAvailable(plobj, name)].getGuildId();
        if (guildId == 0) {
            removeKnightFromPlay(plobj, name, 0, cl);
            return;
        }
        // resolve the guild before removing the knight
        _guildmgr.resolveGuild(guildId, new IgnoreConfirmAdapter<DObject[]>(cl) {
            public void requestCompleted (DObject[] result) {
                removeKnightFromPlay(plobj, name, guildId, cl);
            }
        });
    }

    /**
     * Returns the knight to the last permanent zone and scene visited.
     */
    public void returnToLast (ClientObject caller)
    {
        PlayerObject plobj = (PlayerObject)caller;
        if (plobj.homeTown == null) {
            Log.log.warning("Tried to return before selecting knight.", "who", plobj.who());
            return;
        }
        // A player outside the last permanent zone is moved there first.
        if (plobj.zoneId != plobj.lastPermanentZoneId) {
            _zonereg.moveBody(plobj, plobj.lastPermanentZoneId, plobj.lastPermanentSceneId);
        } else if (plobj.zoneId != plobj.homeTown.getZoneId() &&
                !_townmgr.getTownSummary(plobj.getTownId()).isSet(1)) {
            _zonereg.moveBody(plobj, plobj.homeTown.getZoneId(), plobj.homeTown.defaultSceneId);
        } else { // plobj.zoneId == plobj.lastPermanentZoneId && is in town
            // Otherwise nothing moves and only a warning is logged.
            Log.log.warning("Tried to return to last, but already there.", "who", plobj.who());
        }
    }

    /**
     * Handles the request to set whether or not the player shows items.
     */
    public void setShowEquipment (ClientObject caller, boolean show)
    {
        PlayerObject plobj = (PlayerObject)caller;
        // Flag 1024 is set directly on the player object; unlike setFlag, nothing is persisted and
        // the occupant info is not refreshed.
        plobj.set(1024, show);
    }

    /**
     * Clears the player's warning once they have acknowledged it.
     */
    public void respondToWarning (PlayerObject plobj, InvocationService.ConfirmListener listener)
    {
        _invoker.postUnit(new PersistingUnit("respondToWarning", listener, "who", plobj.who()) {
            public void invokePersistent () throws Exception {
                // Only the stored warning is cleared; the player object is not changed here.
                _playrepo.clearWarning(plobj.playerId);
            }
        });
    }

    /**
     * Renames an offline player.
     * @param oldName the old player name
     * @param newName the new player name
     * @param cl the callback for notifying success or failure
     */
    public void renameOfflineKnight (
        final Name oldName, Name newName, final InvocationService.ConfirmListener cl)
    {
        // Throws IllegalArgumentException if the knight is currently located online anywhere in
        // the peer network.
        Preconditions.checkArgument(_peermgr.locateKnight(oldName) == null);

        try {
            // Passing a null player selects specific error codes such as m.invalid_name, which are
            // returned to cl here.
            newName = validateAndSanitizeName(newName, null);
        } catch (InvocationException ie) {
            cl.requestFailed(ie.getMessage());
            return;
        }
        final Name fnewName = newName;

        _invoker.postUnit(new Resulting<Void>("Rename knight", cl) {
            public Void invokePersist () throws Exception {
                // Unlike transferOfflineKnight, the knight's active state is not checked.
                if ((_krec = _knightrepo.loadKnight(oldName)) == null) {
                    throw new InvocationException("m.unknown_knight");
                }

                // The guild membership is loaded so UpdatePlayerName can also fix the name in a
                // loaded guild roster.
                _gmemberrec = _guildrepo.loadGuildMember(_krec.knightId);

                try {
                    _knightrepo.renameKnight(_krec.knightId, fnewName.toString());
                } catch (DuplicateKeyException dke) {
                    throw new InvocationException("m.name_in_use");
                }
                return null;
            }

            public void requestCompleted (Void result) {
                // Broadcast to every node, since UpdatePlayerName.isApplicable always returns
                // true, so online friends, mail entries and guild rosters everywhere switch to the
                // new name.
                _peermgr.invokeNodeAction(new UpdatePlayerName(
                        oldName, fnewName, _gmemberrec == null ? 0 : _gmemberrec.guildId));
                super.requestCompleted(result);
            }

            KnightRecord _krec;
            GuildMemberRecord _gmemberrec;
        });
    }

    /**
     * Transfer an offline knight from one player account to another player account.
     */
    public void transferOfflineKnight (
        final String knightName, final String newAccountName, final ResultListener<Void> rl)
    {
        final Name name = new Name(knightName);
        // As with rename, the knight must not be online on any node.
        Preconditions.checkArgument(_peermgr.locateKnight(name) == null);

        _invoker.postUnit(new Resulting<Void>("Transfer knight", rl) {
            public Void invokePersist () throws Exception {
                KnightRecord krec = _knightrepo.loadKnight(name);
                if (krec == null || !krec.isActive()) {
                    throw new InvocationException("m.unknown_knight");
                }

                PlayerRecord plrec = _playrepo.loadPlayer(newAccountName);
                if (plrec == null) {
                    throw new InvocationException("m.no_such_player");
                }

                if (krec.playerId == plrec.playerId) {
                    throw new InvocationException("m.knight_already_belongs_to_player");
                }

                // The three-knight limit matches the one createKnight enforces for new slots.
                if (_knightrepo.countKnights(plrec.playerId) >= 3) {
                    throw new InvocationException("m.knight_slots_full");
                }

                // Only the owning player changes; the knight keeps its id, name and bag.
                _knightrepo.transferKnight(krec.knightId, plrec.playerId);
                return null;
            }
        });
    }

    /**
     * Called to refresh the dynamic reserved names.
     */
    public void refreshReservedNames ()
    {
        _invoker.postUnit(new Resulting<List<String>>("loadForbiddenNames") {
            public List<String> invokePersist () throws Exception {
                // Runs on the invoker; the new set replaces the old reference only after loading
                // finishes.
                return _knightrepo.loadReservedNames();
            }
            public void requestCompleted (List<String> result) {
                _dynamicReservedNames = new ReservedNames(result);
            }
        });
    }

    /**
     * Loads the reserved names and schedules the purging of old knights.
     */
    public void init ()
    {
        // remove our static reserved names from the table and load the remaining dynamic ones
        _knightrepo.deleteReservedNames(Arrays.asList(ResourceUtil.loadStrings("reserved_names.txt")));
        // Runs on the calling thread: static names are first removed from the table so that the
        // dynamic set holds only the rest, which validateAndSanitizeName checks alongside
        // STATIC_RESERVED_NAMES.
        _dynamicReservedNames = new ReservedNames(_knightrepo.loadReservedNames());

        // schedule a job to run at 3am to purge any old knights
        _cronLogic.scheduleAt(3, getClass().getSimpleName() + ".purgeOldKnights", new Runnable() {
            public void run () {
                purgeOldKnights();
            }
        });
    }

    /**
     * Registers this manager as the provider for knight invocation requests in the presents group.
     */
    @Inject public KnightManager (
        InvocationManager invmgr, PresentsDObjectMgr omgr, ProjectXPeerManager peermgr)
    {
        // register our invocation services
        invmgr.registerProvider(this, KnightMarshaller.class, "presents");

        // we need to wipe out old catalog records every day at midnight
        peermgr.addLeadInterval(new ProjectXPeerManager.LeadInterval(omgr) {
            public void expired () {
                // After purging, the interval reschedules itself, so it repeats daily.
                periodicDeleteCatalogRecords();
                schedule();
            }
            public void schedule () {
                // The next run is the start of the following day: the current time zeroed to
                // midnight plus one day.
                schedule(Calendars.now().zeroTime().addDays(1).toDate());
            }
        });
    }

    /**
     * Ensures that the enqueued state has been cleared for this player or throws an exception.
     */
    protected void ensureUnenqueued (PlayerObject plobj)
        throws InvocationException
    {
        // Any positive queue position blocks knight requests.
        if (plobj.queuePosition > 0) {
            Log.log.warning("Enqueued player tried to act on knights.", "who", plobj.who());
            throw new InvocationException("m.internal_error");
        }
    }

    /**
     * Ensures that availableKnights is non-null (has not yet been set to null). This prevents
     * knight-listening clients from interfering with the selection process.
     */
    protected void ensurePreselection (PlayerObject plobj)
        throws InvocationException
    {
        // activate sets availableKnights to null, so this check rejects knight requests after a
        // knight has been chosen.
        if (plobj.availableKnights == null) {
            Log.log.warning("Player tried to act on knights after selection.", "who", plobj.who());
            throw new InvocationException("m.internal_error");
        }
    }

    /**
     * Ensures that the specified knight exists for the player or throws an exception.
     *
     * @return the index of the knight in the available knights array.
     */
    protected int ensureKnightAvailable (PlayerObject plobj, Name name)
        throws InvocationException
    {
        // getAvailableKnightIndex returns -1 for a name the player does not own.
        int idx = plobj.getAvailableKnightIndex(name);
        if (idx == -1) {
            Log.log.warning("User requested unknown knight.", "who", plobj.who(),
                "knight", name);
            throw new InvocationException("m.internal_error");
        }
        return idx;
    }

    /**
     * Resolves the guild for the knight if it has one, then calls {@link #activate}.
     */
    protected void resolveGuildAndActivate (
            final PlayerObject plobj, final KnightActivationInfo kai,
            final InvocationService.ConfirmListener cl)
    {
        // if we're not in a guild, we can go ahead and activate
        if (kai.gmember == null) {
            // No guild member record means no guild, so activation proceeds at once.
            activate(plobj, kai, cl);
            return;
        }
        // A failed guild resolve is passed to cl and the knight is not activated.
        _guildmgr.resolveGuild(kai.gmember.guildId, new IgnoreConfirmAdapter<DObject[]>(cl) {
            public void requestCompleted (DObject[] result) {
                activate(plobj, kai, cl);
            }
        });
    }

    /**
     * Activates a selected knight.
     */
    protected void activate (
        final PlayerObject plobj, KnightActivationInfo kai, final InvocationService.ConfirmListener cl)
    {
        // Cleared first so that ensurePreselection rejects further choose, create and delete
        // requests.
        plobj.availableKnights = null;
        // All setters below are batched into one transaction, committed in the finally block even
        // if a step throws.
        plobj.startTransaction();
        try {
            plobj.setKnightId(kai.krec.knightId);
            plobj.setKnight(kai.krec.getName());
            plobj.setColor(kai.krec.color);
            plobj.setBagId(kai.krec.bagId);
            plobj.setEquipment(kai.krec.equipment);
            // pad out the level tokens if there are more level types than stored tokens
            if (kai.krec.levelTokens.length < LEVEL_TYPES) {
                kai.krec.levelTokens = ArrayUtil.concatenate(kai.krec.levelTokens,
                    new int[LEVEL_TYPES - kai.krec.levelTokens.length]);
            }
            plobj.setLevelTokens(kai.krec.levelTokens);

            // activate the items
            _itemmgr.activateItems(kai.items, plobj);
            plobj.setItems(new DSet<Item>(kai.items));
            _itemmgr.updateCurrentLoadout(plobj);

            // activate other things
            plobj.setNewMailInfo(new DSet<NewMailInfo>(kai.newMailInfo));
            plobj.setRecipes(new DSet<Recipe>(kai.recipes));

            plobj.setCrowns(kai.krec.crowns);
            plobj.setFlags(kai.krec.flags);
            plobj.setProgressFlags(kai.krec.progressFlags);

            plobj.setHomeTown(_townmgr.getTownSummary(kai.krec.homeTownId));
            // With no stored zone or scene name, the last permanent location falls back to the
            // home town's default scene.
            if (kai.krec.lastPermanentZoneId == 0 || kai.krec.lastPermanentSceneName == null) {
                plobj.setLastPermanentZoneId(plobj.homeTown.getZoneId());
                plobj.setLastPermanentSceneId(plobj.homeTown.defaultSceneId);
                plobj.setLastPermanentName(MessageBundle.qualify("town", plobj.homeTown.name));
            } else {
                plobj.setLastPermanentZoneId(kai.krec.lastPermanentZoneId);
                plobj.setLastPermanentSceneId(kai.krec.lastPermanentSceneId);
                plobj.setLastPermanentName(kai.krec.lastPermanentSceneName);
            }

            if (kai.krec.memories != null) {
                // Stored memory names are all restored with KNIGHT persistence, matching what
                // setMemory writes.
                plobj.setMemories(DSet.newDSet(Iterables.transform(kai.krec.memories,
                    new Function<String, Memory>() {
                        public Memory apply (String name) {
                            return new Memory(name, Persistence.KNIGHT);
                        }
                    })));
            }

            if (kai.krec.objectives != null) {
                plobj.setObjectives(DSet.newDSet(Iterables.transform(kai.krec.objectives,
                    new Function<StoredObjective, Objective>() {
                        public Objective apply (StoredObjective stored) {
                            // Objectives are numbered 0, 1, 2 and so on in stored order through
                            // the function's own counter.
                            return new Objective(_idx++, stored.name, stored.config,
                                Persistence.KNIGHT);
                        }
                        protected int _idx;
                    })));
            }

            PlayerLocal local = plobj.getLocal(PlayerLocal.class);
            // Catalog purchases live only in PlayerLocal, not in the distributed object.
            for (KnightCatalogRecord rec : kai.catPurchases) {
                CatalogPurchase cp = rec.toCP();
                local.addCatalogPurchase(cp);
            }

            // run all the item configurators
            _itemmgr.applyUpgrades(plobj);

            // inform our managers
            _socialmgr.initFriends(plobj, kai.friends);
            _guildmgr.initPlayer(plobj, kai.gmember);
            _dungeonmgr.initPlayer(plobj, kai.gateProgress);

        } finally {
            plobj.commitTransaction();
        }

        // now that we're activated, delete the items we were asked to
        _itemmgr.deletePendingItems(plobj, kai.dropCounts, new IgnoreConfirmAdapter<Void>(cl) {
            @Override public void requestCompleted (Void result) {
                finishActivation(plobj);
                super.requestCompleted(result);
            }
        });
    }

    /**
     * Finishes the activation process.
     */
    protected void finishActivation (final PlayerObject plobj)
    {
        // mark this player as actively playing
        _players.put(plobj.knight, plobj);

        // have anyone who cares know that the player was activated
        _actobs.apply(new ObserverList.ObserverOp<ActivationObserver>() {
            // Returning true keeps the observer in the list.
            public boolean apply (ActivationObserver observer) {
                observer.knightActivated(plobj);
                return true;
            }
        });

        // and finally move them to their last permanent scene, unless they haven't completed the
        // tutorial and we can throw them into that.
        if (plobj.isSet(32) || !startTutorial(plobj)) {
            // A player with flag 32 goes straight to the last permanent scene; otherwise
            // startTutorial is tried, and only if no tutorial gate is found does the player go
            // there instead.
            _zonereg.moveBody(plobj, plobj.lastPermanentZoneId, plobj.lastPermanentSceneId);
        }
    }

    /**
     * Performs the actual work of reinitializing a user that's reactivated their knight.
     */
    protected void reactivateKnight (PlayerObject plobj)
    {
        // inform our managers
        _socialmgr.reinitFriends(plobj);
        // Reactivation reuses the loaded data and only refreshes the social and guild state before
        // mapping the player again.
        _guildmgr.reinitPlayer(plobj);
        plobj.removePlaceBoundNotifications();

        // mark this player as actively playing
        _players.put(plobj.knight, plobj);
    }

    /**
     * Searches for an available tutorial gate.
     */
    protected boolean startTutorial (PlayerObject plobj)
    {
        // The first visible gate whose summary has bit 1 set gets a party for the player; true is
        // returned as soon as the request is made, and failures are only logged.
        for (Gate gate : _dungeonmgr.getVisibleGates()) {
            if (gate.getSummary().isSet(1)) {
                gate.createParty(plobj, 1, true, false, false, 0, new
                        ComplainingListener(Log.log, "Tutorial gate inaccessible."));
                return true;
            }
        }
        Log.log.warning("No tutorial gate available for new player.", "who", plobj.who());
        return false;
    }

    /**
     * Removes the specified knight from play.
     */
    protected void removeKnightFromPlay (
            final PlayerObject plobj, final Name name, final int guildId,
            final InvocationService.ConfirmListener cl)
    {
        // let the guild manager know that something is up
        if (guildId > 0) {
            // Guild removal is best effort: a missing provider is ignored and the confirm listener
            // drops both outcomes.
            try {
                _guildmgr.requireGuildPeerProvider(guildId).removeFromGuild(null, null, name,
                        new InvocationService.ConfirmListener() {
                    public void requestProcessed () {}
                    public void requestFailed (String cause) {}
                });
            } catch (InvocationException ie) {
                // no problem
            }
        }

        // The knight record is queued for purge rather than deleted; purgeKnight later removes
        // mail, bag, recipes, dungeon records and the record itself.
        _invoker.postUnit(new PersistingUnit("removeKnightFromPlay", cl, "who", plobj.who(), "name", name) {
            public void invokePersistent () throws Exception {
                KnightRecord krec = _knightrepo.loadKnight(name);
                if (krec == null) {
                    throw new Exception("Missing knight record for " + name);
                }
                // Friends are loaded before being deleted so their online lists can still be
                // updated in handleSuccess.
                _friends = _friendrepo.loadFriends(krec.knightId);
                _knightrepo.queueKnightForPurge(krec);

                // remove this knight from any social relationships
                _friendrepo.deleteFriends(krec.knightId);
                _guildrepo.deleteKnightRecords(krec.knightId);
            }

            public void handleSuccess () {
                // Each successful deletion is logged with the support manager.
                _supportmgr.logKnightDeletion(plobj, name);

                // remove the knight from the client's lists
                int idx = plobj.getAvailableKnightIndex(name);
                // The index is looked up again here, since the list may have changed while the
                // unit ran.
                plobj.setAvailableKnights(
                    (AvailableKnight[])ArrayUtil.splice(plobj.availableKnights, idx, 1));

                // remove the knight from our friend's online lists
                _socialmgr.removeFriends(name, _friends);

                // inform everyone that the knight was just deleted
                _peermgr.exchangeUserWasDeleted(null, name);

                // report that the request was successful
                reportRequestProcessed();
            }

            protected List<FriendRecord> _friends;
        });
    }

    /**
     * Purges all the knights due for purging.
     */
    protected void purgeOldKnights ()
    {
        // Runs every repository call on the calling thread, purging one knight after another.
        Log.log.info("Starting knight purge");
        for (Integer knightId : _knightrepo.getKnightIdsToPurge()) {
            Log.log.info("Purging knight", "knightId", knightId);
            purgeKnight(knightId);
        }
        Log.log.info("Finished knight purge");
    }

    /**
     * Purges the supplied knight record.
     */
    protected void purgeKnight (int knightId)
    {
        // Dependent data is removed before the knight record, which is deleted last.
        KnightRecord krec = _knightrepo.loadKnight(knightId);

        // remove the mail, bag contents, recipes and dungeon records
        _uplinkrepo.deleteAllMail(krec.knightId);
        _itemrepo.deleteBag(krec.bagId);
        _reciperepo.deleteKnightRecipes(krec.knightId);
        _dungeonrepo.deleteKnightRecords(krec.knightId);

        // lastly, remove the knight record as an indication that we've purged the knight
        _knightrepo.deleteKnight(krec);
    }

    /**
     * Autofriends the new knight with anyone on Facebook or Steam we can.
     */
    protected void friendFirstKnights (final int playerId, final Name playerKnightName,
            final int playerKnightId, final String steamName,
            final List<Tuple<Long, String>> steamFriends)
    {
        // get the facebook session and friend list
        _invoker.postUnit(new AutoFriendUnit("friendFirstKnights", "m.steam",
                ExternalAuther.STEAM, steamName, playerKnightName, playerKnightId) {
            // A Facebook session, if stored, starts a separate lookup; the Steam part then
            // continues in this unit.
            public void invokePersist () throws Exception {
                // find the user on facebook and see if they have any Facebook friends in app
                PlayerRecord prec = _playrepo.loadPlayer(playerId);
                OOOUser user = _userrepo.loadUser(prec.accountName);
                Tuple<String, String> authInfo = _extauthrepo.loadExternalAuthInfo(
                    ExternalAuther.FACEBOOK, user.userId);
                // The right side of the external auth tuple holds the Facebook session; a blank
                // one skips Facebook.
                if (authInfo != null && !StringUtil.isBlank(authInfo.right)) {
                    locateFacebookFriends(playerKnightName, playerKnightId, authInfo.right);
                }

                // see if we have any steam friends on ProjectX
                if (steamName == null) {
                    // Without a Steam name, the Steam part is skipped entirely, even if friends
                    // were passed.
                    return;
                }
                // Move all the info from the list of tuples to the name map
                for (Tuple<Long, String> tuple : steamFriends) {
                    // Keys have the form steam: followed by the Steam id so they match account
                    // names resolved by resolveKnights.
                    _externalNamesByAccount.put("steam:" + tuple.left, tuple.right);
                }
                // The base unit then turns these account names into knights and friends them in
                // handleSuccess.
                super.invokePersist();
            }
        });
    }

    /**
     * Locates the knight's Facebook friends and pass them on to
     * {@link #locateFacebookPlayerKnights}.
     */

    protected void locateFacebookFriends (final Name playerKnightName, final int playerKnightId,
            final String fbSession)
    {
        // Runs on the PresentsExecutor rather than the main invoker.
        _executor.execute(new Invoker.Unit("locateFacebookFriends") {
            public boolean invoke () {
                // create an Facebook API so that we can talk to Facebook about this user
                FacebookSessionApi fbApi = new FacebookSessionApi(
                        ServerConfig.getFacebookKey(), ServerConfig.getFacebookSecret(), fbSession);

                // get a list of the user's friends using the app
                Set<Map<FQL.Field, String>> friends =
                    fbApi.getFriendsInApp(FacebookSessionApi.UID, FacebookSessionApi.NAME);
                // A null or empty friend set ends the lookup with no friending.
                if (friends != null && friends.size() > 0) {
                    locateFacebookPlayerKnights(
                        fbApi.getMyName(), playerKnightName, playerKnightId, friends);
                }
                return true;
            }
        });
    }

    /**
     * Locates the given friends on Facebook.
     */
    protected void locateFacebookPlayerKnights (final String playerFbName,
            final Name playerKnightName, final int playerKnightId,
            final Set<Map<FQL.Field, String>> friends)
    {
        // locate all the ProjectX players and give them the knights
        _invoker.postUnit(new AutoFriendUnit("locateFacebookPlayerKnights", "m.facebook",
                ExternalAuther.FACEBOOK, playerFbName, playerKnightName, playerKnightId) {
            public void invokePersist () throws Exception {
                // load all of the OOOUsers from the external IDs
                Collection<String> fbIds = Sets.newHashSet(Iterables.transform(friends,
                    FacebookSessionApi.FRIEND_FIELDS_TO_UID));
                // Only Facebook ids linked to user accounts come back, as a map from Facebook id
                // to user id.
                Map<String, Integer> oooUsers = _extauthrepo.loadUserIds(ExternalAuther.FACEBOOK,
                    fbIds);
                if (oooUsers.size() == 0) {
                    // Returning before super.invokePersist leaves _knightIdsByAccount null, so
                    // handleSuccess returns without mailing.
                    return;
                }

                // create a map of fb ids to their field map
                Map<String, Map<FQL.Field, String>> friendMap = Maps.newHashMap();
                for (Map<FQL.Field, String> friend : friends) {
                    friendMap.put(friend.get(FacebookSessionApi.UID), friend);
                }

                // map the userIds back to facebook ids
                Map<Integer, String> userIdToFbId = ImmutableBiMap.<String,Integer>builder()
                    .putAll(oooUsers).build().inverse();

                // load the users and match up the user to the fb info
                Set<Integer> usersToFind = Sets.newHashSet(oooUsers.values());
                for (OOOUser user : _userrepo.loadUsers(usersToFind).values()) {
                    Map<FQL.Field, String> fbInfo = friendMap.get(userIdToFbId.get(user.userId));
                    // External names are keyed by username, which the base unit resolves to
                    // knights.
                    _externalNamesByAccount.put(user.username, fbInfo.get(FacebookSessionApi.NAME));
                }
                super.invokePersist();
            }
        });
    }

    /**
     * Plain lines become exact normalized names; lines with a star become case-insensitive
     * patterns, each star replaced by .* and other characters left as regex syntax. For example,
     * gm* matches any name that starts with gm.
     */
    protected static class ReservedNames
    {
        public ReservedNames (List<String> source)
        {
            for (String name : source) {
                // remove the whitespace
                name = name.trim();

                // skip comments and blank lines
                if (name.startsWith("#") || name.isEmpty()) {
                    continue;
                }

                // if there are no stars, add the name
                if (name.indexOf('*') == -1) {
                    // Names are stored normalized so they compare with the normalized string
                    // validateAndSanitizeName passes to contains.
                    _names.add(new Name(name).getNormal());
                } else {
                    // parse the reserved name glob into a pattern
                    name = name.replace("*", ".*");
                    _patterns.add(Pattern.compile(name, Pattern.CASE_INSENSITIVE));
                }
            }
        }

        /**
         * Expects an already normalized name; the exact set is tried before any pattern.
         */
        public boolean contains (String nstr)
        {
            // check the set
            if (_names.contains(nstr)) {
                return true;
            }

            // iterate over the patterns
            for (Pattern pat : _patterns) {
                // matches() tests the whole name, so a pattern without stars must match it
                // exactly.
                if (pat.matcher(nstr).matches()) {
                    return true;
                }
            }

            return false;
        }

        protected Set<String> _names = Sets.newHashSet();
        protected List<Pattern> _patterns = Lists.newArrayList();
    }

    /**
     * Subclasses fill _externalNamesByAccount and then call super.invokePersist, which resolves
     * those accounts to knights; handleSuccess befriends them and sends mail.
     */
    protected abstract class AutoFriendUnit extends RepositoryUnit
    {
        public AutoFriendUnit (String name, String type, ExternalAuther auther,
                String playerExternalName, Name playerKnightName, int playerKnightId)
        {
            super(name);
            _type = type;
            _auther = auther;
            _playerExternalName = playerExternalName;
            _playerKnightName = playerKnightName;
            _playerKnightId = playerKnightId;
        }

        @Override
        public void invokePersist () throws Exception
        {
            // Both maps are created afresh on each run; they stay null if a subclass returns
            // before calling this method.
            _knightIdsByAccount = Maps.newHashMap();
            _knightNumFriends = Maps.newHashMap();

            // convert the external account names to knights
            List<NameMapRecord> knights = _knightrepo.resolveKnights(_externalNamesByAccount.keySet());
            for (NameMapRecord knight : knights) {
                // skip inactive knights, knights whose options don't allow alerting them, and
                // any further knights on an account we've already seen
                if (!knight.isActive() || 0 != (knight.flags & 0x100) ||
                        _knightIdsByAccount.containsKey(knight.accountName)) {
                    continue;
                }

                int knightId = knight.knightId;
                _knightIdsByAccount.put(knight.accountName, new Tuple<Integer, String>(
                        knightId, knight.name));
                // The friend counts are read on the invoker so handleSuccess can apply the limit
                // without database access.
                _knightNumFriends.put(knightId, _friendrepo.numFriends(knightId));
            }
        }

        @Override
        public void handleSuccess ()
        {
            if (_knightIdsByAccount == null || _knightIdsByAccount.size() == 0) {
                return;
            }

            // At most 250 friendships are made per run. With 260 matching knights, the first 250
            // under the limit are befriended and the rest are mailed the single_max notice.
            int numFriended = 0;
            List<Tuple<String, Name>> autoFriended = Lists.newArrayList();
            List<Tuple<String, Name>> friendsWithMax = Lists.newArrayList();
            List<Tuple<String, Name>> friendsPastMax = Lists.newArrayList();
            for (Map.Entry<String, Tuple<Integer, String>> knightEntry : _knightIdsByAccount.entrySet()) {
                String friendAccountName = knightEntry.getKey();
                int friendKnightId = knightEntry.getValue().left;
                Name friendKnightName = new Name(knightEntry.getValue().right);
                String friendExternalName = _externalNamesByAccount.get(friendAccountName);
                Tuple<String, Name> friendTuple = new Tuple<String, Name>(
                    friendExternalName, friendKnightName);

                // if we've already added this people to the player, notify them that we're skipping
                // it and continue
                if (numFriended >= 250) {
                    friendsPastMax.add(friendTuple);
                    mailFriend("m.autofriend_single_max", friendKnightId, friendKnightName);
                    continue;
                }
                // if this knight knows too many people, skip them and notify the player
                if (_knightNumFriends.get(friendKnightId) >= 250) {
                    friendsWithMax.add(friendTuple);
                    mailFriend("m.autofriend_single_too_many", friendKnightId, friendKnightName);
                    continue;
                }

                // friend them
                _socialmgr.establishFriendship(_playerKnightId, friendKnightId, _auther);
                mailFriend("m.autofriend_single", friendKnightId, friendKnightName);
                numFriended++;

                autoFriended.add(friendTuple);
            }

            // One summary mail goes to the new knight's player, even if every list is empty.
            mailBatch(autoFriended, friendsWithMax, friendsPastMax);
        }

        /**
         * Sends an individual notice to a friend who's being added.
         */
        protected void mailFriend (String msg, int knightId, Name knightName)
        {
            // The subject and body name the external service through _type, with the player's
            // names added as tainted literals.
            String subject = MessageBundle.qualify("social", MessageBundle.compose(
                "m.autofriend_single_subject", _type));
            String body = MessageBundle.qualify("social", MessageBundle.compose(
                msg, _type, MessageBundle.taint(_playerExternalName),
                MessageBundle.taint(_playerKnightName)));
            _uplinkman.deliverSystem(
                SystemSender.SYSTEM, knightId, knightName, subject, body, null, null);
        }

        /**
         * Sends out a batched mail message with summaries of all the autofriend operations.
         */
        protected void mailBatch (
            List<Tuple<String, Name>> friended, List<Tuple<String, Name>> friendsWithMax,
            List<Tuple<String, Name>> friendsPastMax)
        {
            String subject = MessageBundle.qualify("social", MessageBundle.compose(
                "m.autofriend_multiple_subject", _type));
            String body = null;
            // Sections nest as postscripts: past-max text is innermost, then too-many, and the
            // friended list is outermost, so it comes first in the mail.
            if (friendsPastMax.size() > 0) {
                body = qualifyTupleList("m.autofriend_multiple_max", friendsPastMax, body);
            }
            if (friendsWithMax.size() > 0) {
                body = qualifyTupleList("m.autofriend_multiple_too_many", friendsWithMax, body);
            }
            if (friended.size() > 0) {
                body = qualifyTupleList("m.autofriend_multiple_friended", friended, body);
            }
            // If all three lists are empty, body is still null when composed here.
            body = MessageBundle.qualify("social", MessageBundle.compose(
                "m.autofriend_multiple_body", _type, body));
            _uplinkman.deliverSystem(
                SystemSender.SYSTEM, _playerKnightId, _playerKnightName, subject, body, null, null);
        }

        /**
         * Qualifies a list of name tuples and a postscript within a message.
         */
        protected String qualifyTupleList (String msg, List<Tuple<String, Name>> friendList,
                String postscript)
        {
            // turn the list into a single string
            String friends = null;
            // Iterating in reverse lets each entry wrap the ones after it. For the list [A, B], B
            // is composed first with an empty postscript, then A wraps it, giving A followed by B.
            for (Iterator<Tuple<String, Name>> iter = Lists.reverse(friendList).iterator();
                    iter.hasNext();) {
                friends = composeTuple(iter.next(), friends);
            }

            // A blank postscript is replaced by an empty tainted string so compose always gets a
            // literal.
            if (StringUtil.isBlank(postscript)) {
                postscript = MessageBundle.taint("");
            }

            return MessageBundle.qualify("social", MessageBundle.compose(msg, _type, friends, postscript));
        }

        /**
         * Composes an entry with a postscript into a string.
         */
        protected String composeTuple (Tuple<String, Name> tuple, String postscript)
        {
            if (StringUtil.isBlank(postscript)) {
                // the postscript is blank; use an empty tainted string
                postscript = MessageBundle.taint("");
            }
            // Both names are tainted so they are inserted as literal text rather than translated.
            return MessageBundle.compose("m.autofriend_connection", MessageBundle.taint(tuple.left),
                MessageBundle.taint(tuple.right), postscript);
        }

        protected String _type;
        protected ExternalAuther _auther;
        protected String _playerExternalName;
        protected Name _playerKnightName;
        protected int _playerKnightId;
        /**
         * Account name to the knight's id and name, filled during invokePersist.
         */
        protected Map<String, Tuple<Integer, String>> _knightIdsByAccount;
        protected Map<Integer, Integer> _knightNumFriends;
        /**
         * Account name to external display name, filled by the subclass before super.invokePersist
         * and read again in handleSuccess.
         */
        protected Map<String, String> _externalNamesByAccount = Maps.newHashMap();
    }

    /**
     * A little class used to carry information about a knight during activation.
     */
    protected static class KnightActivationInfo
    {
        public KnightRecord krec;
        public List<Item> items;

        /**
         * The knight record and its items are required; every other field defaults to empty or
         * null, which is what createKnight relies on.
         */
        KnightActivationInfo (KnightRecord krec, List<Item> items) {
            this.krec = krec;
            this.items = items;
        }

        /**
         * Item ids mapped to counts, handed to deletePendingItems after activation.
         */
        public Map<Long, Integer> dropCounts = Collections.emptyMap();
        public Iterable<NewMailInfo> newMailInfo = Collections.emptyList();
        public List<FriendRecord> friends = Collections.emptyList();
        public GuildMemberRecord gmember;
        public List<Recipe> recipes = Collections.emptyList();
        public List<GateProgressRecord> gateProgress = Collections.emptyList();
        public List<KnightCatalogRecord> catPurchases = Collections.emptyList();
    }

    /** Used to track which knights are currently active. */
    protected Map<Name, PlayerObject> _players = Maps.newHashMap();

    /** A list of activation observers. */
    protected ObserverList<ActivationObserver> _actobs =
        ObserverList.newFastUnsafe();

    /** The dynamically-refreshed names. */
    protected ReservedNames _dynamicReservedNames;

    /** Handle to repositories. */
    @Inject protected KnightRepository _knightrepo;
    @Inject protected PlayerRepository _playrepo;
    @Inject protected ItemRepository _itemrepo;
    @Inject protected RecipeRepository _reciperepo;
    @Inject protected FriendRepository _friendrepo;
    @Inject protected GuildRepository _guildrepo;
    @Inject protected DungeonRepository _dungeonrepo;
    @Inject protected UplinkManager _uplinkman;
    @Inject protected UplinkRepository _uplinkrepo;
    @Inject protected DepotUserRepository _userrepo;
    @Inject protected ExternalAuthRepository _extauthrepo;

    @Inject protected ColorPository _colorpos;
    @Inject protected ConfigManager _cfgmgr;
    /**
     * All repository units are posted to this invoker.
     */
    @Inject protected @MainInvoker Invoker _invoker;
    @Inject protected PresentsExecutor _executor;
    @Inject protected BodyManager _bodymgr;
    @Inject protected PlaceRegistry _plreg;
    @Inject protected ZoneRegistry _zonereg;
    @Inject protected SocialManager _socialmgr;
    @Inject protected GuildManager _guildmgr;
    @Inject protected TownManager _townmgr;
    @Inject protected ItemManager _itemmgr;
    @Inject protected DungeonManager _dungeonmgr;
    @Inject protected ProjectXCoinManager _coinmgr;
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected ProjectXAdminManager _adminmgr;
    @Inject protected ProjectXEventLogger _evlog;
    @Inject protected ProjectXSupportManager _supportmgr;
    @Inject protected CronLogic _cronLogic;

    /** The "proto" items that form the basis for the starting configurations. */
    protected static final ConfigReference<ItemConfig> STARTER_SHIELD =
        new ConfigReference<ItemConfig>("Gear/Shield/Proto Shield");
    /**
     * The order of these weapons decides which WEAPON_SLOTS entry each one fills in createKnight.
     */
    @SuppressWarnings("unchecked") protected static ConfigReference<ItemConfig>[] STARTER_WEAPONS = (ConfigReference<ItemConfig>[])
        new ConfigReference<?>[] {
            new ConfigReference<ItemConfig>("Weapon/Sword/Proto Sword"),
            new ConfigReference<ItemConfig>("Weapon/Handgun/Proto Gun")
        };

    /**
     * Loaded once when the class is loaded, from the same file whose names init removes from the
     * database table.
     */
    protected static final ReservedNames STATIC_RESERVED_NAMES = new ReservedNames(
        Arrays.asList(ResourceUtil.loadStrings("reserved_names.txt")));

    public static class GrantCrownsRequest extends ProjectXPeerManager.KnightRequest
    {
        public GrantCrownsRequest (Name name, int crowns, String bundle, String msg)
        {
            super(name);
            _crowns = crowns;
            _bundle = bundle;
            _msg = msg;
        }

        public GrantCrownsRequest ()
        {
        }

        @Override
        protected void execute (PlayerObject player, InvocationService.ResultListener listener)
        {
            // Executes on the node hosting the player, adding the crowns to the live object.
            _knightmgr.grantCrowns(player, _crowns);
            if (_msg != null) {
                SpeakUtil.sendInfo(player, _bundle, _msg);
            }
            // A null result is all grantCrowns expects; its listener ignores success.
            listener.requestProcessed(null);
        }

        protected int _crowns;
        protected String _bundle;
        protected String _msg;
    }

    public static class KnightMessage extends ProjectXPeerManager.KnightAction
    {
        public KnightMessage (Name name, String bundle, String msg)
        {
            super(name);
            _bundle = bundle;
            _msg = msg;
        }

        public KnightMessage ()
        {
        }

        @Override
        protected void execute (PlayerObject player)
        {
            // Sent unconditionally; GrantItemAction calls this only when a message is present.
            SpeakUtil.sendInfo(player, _bundle, _msg);
        }

        protected String _bundle, _msg;
    }

    public static class GrantItemAction extends KnightMessage
    {
        public GrantItemAction (Name knight, Item item, String bundle, String msg)
        {
            super(knight, bundle, msg);
            _item = item;
        }

        public GrantItemAction ()
        {
        }

        @Override
        protected void execute (PlayerObject plobj)
        {
            // The item is added first, so it is delivered even without a message.
            plobj.addToItems(_item);
            if (_msg != null) {
                super.execute(plobj);
            }
        }

        protected Item _item;
    }

    /**
     * A node action attached to notify listeners of a player name change.
     */
    public static class UpdatePlayerName extends PeerManager.NodeAction
    {
        public UpdatePlayerName (Name oldName, Name newName, int guildId)
        {
            _oldName = oldName;
            _newName = newName;
            _guildId = guildId;
        }

        public UpdatePlayerName ()
        {
        }

        /**
         * Return true in all cases, since we are interested in every node we might be running on.
         */
        @Override
        public boolean isApplicable (NodeObject nodeobj)
        {
            return true;
        }

        @Override
        protected void execute ()
        {
            // Each of these players is either reachable online, or isn't. If they are, update
            // their lists.
            for (PlayerObject plobj : _kmgr.getPlayers()) {
                // Each online player's friend and mail changes are batched in its own transaction.
                plobj.startTransaction();
                try {
                    // update the friend entry for the renamed knight
                    FriendEntry oentry = plobj.friends.get(_oldName);
                    if (oentry != null) {
                        FriendEntry nentry = oentry.clone();
                        nentry.name = _newName;
                        plobj.removeFromFriends(_oldName);
                        plobj.addToFriends(nentry);
                    }
                    if (plobj.newMailInfo.size() > 0) {
                        // Update new mail info for this player
                        for (NewMailInfo oinfo : plobj.newMailInfo) {
                            // Mail entries from the old name are cloned with the new name and
                            // updated through updateNewMailInfo.
                            if (oinfo.name.equals(_oldName)) {
                                NewMailInfo ninfo = oinfo.clone();
                                ninfo.name = _newName;
                                plobj.updateNewMailInfo(ninfo);
                            }
                        }
                    }
                } finally {
                    plobj.commitTransaction();
                }
            }
            // Guild id 0 means no guild; otherwise only a guild object loaded on this node is
            // updated.
            if (_guildId != 0) {
                GuildObject guild = _gmgr.getLocalGuild(_guildId);
                if (guild != null) {
                    GuildMemberEntry oentry = guild.members.get(_oldName);
                    if (oentry != null) {
                        GuildMemberEntry nentry = oentry.clone();
                        nentry.name = _newName;
                        guild.startTransaction();
                        try {
                            guild.removeFromMembers(_oldName);
                            guild.addToMembers(nentry);
                        } finally {
                            guild.commitTransaction();
                        }
                    }
                }
            }
        }

        protected Name _oldName;
        protected Name _newName;
        protected int _guildId;

        /**
         * Transient, so they are not sent with the action; they are injected where it executes.
         */
        @Inject protected transient KnightManager _kmgr;
        @Inject protected transient GuildManager _gmgr;
    }

    protected void periodicDeleteCatalogRecords ()
    {
        _invoker.postUnit(new WriteOnlyUnit("deleteCatalogRecords") {
            public void invokePersist () {
                // Runs on the invoker once a day from the interval set up in the constructor.
                _knightrepo.purgeCatalogRecords();
            }
        });
    }

    /**
     * Validates and sanitizes a Name, making it ready for use.
     * If plobj is null, a specific error code is thrown for an unacceptable name. Otherwise the
     * problem is logged and an internal error is thrown.
     *
     * @throws InvocationException if the name is not valid in any way.
     */
    public Name validateAndSanitizeName (Name name, PlayerObject plobj)
        throws InvocationException
    {
        NameValidator validator = NameFactory.getValidator();

        // see if it's a legal name
        if (!validator.isValidName(name)) {
            // Without a player the caller gets a specific code; with one, a warning is logged and
            // the generic m.internal_error is thrown.
            if (plobj == null) {
                throw new InvocationException("m.invalid_name");
            } else {
                Log.log.warning("User tried to enter invalid name.", "who", plobj.who(),
                                "name", name);
                throw new InvocationException("m.internal_error");
            }
        }

        // see if it's a vulgar name
        if (validator.isVulgarName(name)) {
            if (plobj == null) {
                throw new InvocationException("m.vulgar_name");
            } else {
                Log.log.warning("User tried to enter vulgar name.", "who", plobj.who(),
                                "name", name);
                throw new InvocationException("m.internal_error");
            }
        }

        // normalize the casing of the name
        Name cname = validator.makeCasedName(name.toString());
        // The reserved check uses the normalized form of the re-cased name, matching how
        // ReservedNames stores exact names.
        String nstr = cname.getNormal();

        if (STATIC_RESERVED_NAMES.contains(nstr) || _dynamicReservedNames.contains(nstr)) {
            // Reserved names report m.name_in_use to a player, but m.reserved_name when no player
            // is given.
            throw new InvocationException(plobj == null ? "m.reserved_name" : "m.name_in_use");
        }

        // The re-cased name is returned, so callers must use this value rather than the one they
        // passed in.
        return cname;
    }
}
