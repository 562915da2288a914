package com.garrotia.projectx.server;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.garrotia.crowd.server.CrowdClientResolver;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.ClientLocal;
import com.garrotia.presents.server.PresentsSession;
import com.garrotia.projectx.data.AvailableKnight;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXCredentials;
import com.garrotia.projectx.server.persist.KnightRecord;
import com.garrotia.projectx.server.persist.KnightRepository;
import com.garrotia.projectx.server.persist.MachIdentRecord;
import com.garrotia.projectx.server.persist.MachIdentRepository;
import com.garrotia.projectx.server.persist.PlayerRecord;
import com.garrotia.projectx.server.persist.PlayerRepository;
import com.garrotia.projectx.social.data.Notification;
import com.garrotia.projectx.uplink.server.UplinkManager;
import com.garrotia.projectx.uplink.server.persist.UplinkRepository;
import com.garrotia.util.Name;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configures client objects for Project X.
 */
public class ProjectXClientResolver extends CrowdClientResolver
    implements ProjectXCodes
{
    /**
     * Stashes the supplied player record in the stash. When the specified player logs on, it will
     * be used to initialize their player object rather than loading the player data from the
     * database again.
     */
    public static void stashPlayer (PlayerRecord player)
    {
        synchronized (_pstash) {
            // Keyed by account name; a later stash for the same account replaces the earlier one.
            _pstash.put(player.accountName, player);
        }
    }

    @Override // documentation inherited
    public ClientObject createClientObject ()
    {
        return new PlayerObject();
    }

    @Override // documentation inherited
    public ClientLocal createLocalAttribute ()
    {
        return new PlayerLocal();
    }

    @Override // documentation inherited
    protected void resolveClientData (ClientObject clobj)
        throws Exception
    {
        super.resolveClientData(clobj);

        PlayerObject plobj = (PlayerObject)clobj;
        String username = plobj.username.toString();

        // check the stash first for a player record (this user is transferring to us)
        PlayerRecord prec;
        synchronized(_pstash) {
            // Removed on use, so a stashed record initialises only one logon and later ones go to
            // the database.
            prec = _pstash.remove(username);
        }
        // if there isn't a stashed record, load up a copy from the database
        if (prec == null) {
            prec = _playrepo.loadPlayer(username);
        }

        // create the player if they don't exist yet
        long now = System.currentTimeMillis();
        List<KnightRecord> knights;
        if (prec == null) {
            prec = new PlayerRecord(username);
            // start the vapor stamp about 22 hours in the past
            prec.vaporStamp = new Timestamp(now - 78545454L);
            _playrepo.insertPlayer(prec);
            _evlog.log(new ProjectXEvent.PlayerCreated(prec.playerId, username));
            // A new player has no knights, so the knight table is not queried.
            knights = Collections.emptyList();
        } else {
            knights = _knightrepo.loadKnights(prec.playerId);
        }

        // now load up their vapor rate entry via our machine identifier
        PresentsSession session = _clmgr.getClient(_username);
        String ident = (session == null) ? null :
            ((ProjectXCredentials)session.getCredentials()).ident;
        MachIdentRecord identrec = null;
        if (ident != null &&
            (identrec = _identrepo.loadMachIdent(ident)) == null) {
            identrec = new MachIdentRecord(ident);
            identrec.vaporStamp = new Timestamp(now - 78545454L);
            _identrepo.insertMachIdent(identrec);
        }

        // figure out which language we believe this player to have
        PlayerLocal local = (PlayerLocal)plobj.getLocal(PlayerLocal.class);
        // Prefers the live session's language, falls back to stored credentials, and may be null.
        String language = (session != null) ?
            ((ProjectXCredentials)session.getCredentials()).language :
            ((local.credentials != null) ? local.credentials.language : null);

        // fill in the client object with their data
        plobj.playerId = prec.playerId;
        plobj.machineIdent = ident;
        plobj.siteId = 204;
        plobj.sessions = prec.sessions;
        plobj.crystal = _coinmgr.getCoinRepository().getCoinCount(username);
        plobj.playerVaporStamp = prec.vaporStamp.getTime();
        plobj.machineVaporStamp = (identrec == null) ? 0L : identrec.vaporStamp.getTime();
        local.connectStamp = now;
        local.floors = prec.floors;
        // Caps invitations shown at five whatever the stored count.
        plobj.invitations = Math.min(5, prec.invitations);
        int nknights = knights.size();
        plobj.availableKnights = new AvailableKnight[nknights];
        for (int ii = 0; ii < nknights; ii++) {
            KnightRecord krec = knights.get(ii);
            plobj.availableKnights[ii] = new AvailableKnight(
                krec.knightId, krec.getName(), null, krec.getModel(),
                loadSenders(krec.knightId, language), krec.lastPermanentSceneName,
                krec.guildName, krec.guildId, krec.sessionSeconds);
        }

        // dispatch any notifications
        if (prec.warning != null) {
            // A temporary ban changes only the message key used for the warning.
            String type = (prec.banExpires != null) ? "m.warning_tb" : "m.warning";
            plobj.addToNotifications(new Notification.Warning(type, prec.warning));
            // once a temporary ban warning has been delivered, clear the temporary ban
            if (prec.banExpires != null) {
                // The temporary ban is cleared once the warning is queued, so the next logon sees
                // no ban.
                _playrepo.clearTempBan(plobj.playerId);
            }
        }
    }

    /**
     * Returns the senders of unread mail for the knight, or a set containing only null if there
     * are unread announcements or system mail.
     */
    protected Set<Name> loadSenders (int knightId, String language)
    {
        Set<Long> announcementIds = _uplinkmgr.getAnnouncementIds(language);
        // && binds tighter than ||: this is unread announcements, or unread system mail, either
        // returning the null marker.
        if (!announcementIds.isEmpty() &&
            !_uplinkrepo.readAnnouncementIds(knightId).containsAll(announcementIds) ||
            _uplinkrepo.hasUnreadSystemMail(knightId)) {
            // A set holding only null stands for unnamed senders, telling the client mail is
            // waiting.
            return Collections.singleton((Name)null);
        }
        return Sets.newHashSet(_uplinkrepo.getUnreadSenders(knightId));
    }

    // our dependencies
    @Inject protected ProjectXCoinManager _coinmgr;
    @Inject protected PlayerRepository _playrepo;
    @Inject protected MachIdentRepository _identrepo;
    @Inject protected KnightRepository _knightrepo;
    @Inject protected UplinkManager _uplinkmgr;
    @Inject protected UplinkRepository _uplinkrepo;
    @Inject protected ProjectXEventLogger _evlog;

    /** Used to temporarily store player records for directly transferred users. */
    protected static Map<String, PlayerRecord> _pstash = Maps.newHashMap();
}
