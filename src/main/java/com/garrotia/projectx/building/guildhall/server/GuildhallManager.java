/*
 * Gives each guild its own instanced zone of type 4, whose qualified id is built from the guild
 * id, and moves players into it at the guildhall building's default scene. init must run first: it
 * loads the "guildhall" building record that every move and zone summary reads its default scene
 * id from, and it registers this manager with the zone registry. A single zone is resolved by
 * loading its guild record on the main invoker, while a name search loads guilds directly. Only
 * members of the guild, or players passing isSupportPlus, may enter.
 */
package com.garrotia.projectx.building.guildhall.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.jdbc.RepositoryUnit;
import com.samskivert.util.Invoker;
import com.garrotia.crowd.data.BodyObject;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.projectx.building.server.persist.BuildingRecord;
import com.garrotia.projectx.building.server.persist.BuildingRepository;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.guild.data.GuildCodes;
import com.garrotia.projectx.guild.server.persist.GuildRecord;
import com.garrotia.projectx.guild.server.persist.GuildRepository;
import com.garrotia.projectx.server.InstancedZoneManager;
import com.garrotia.projectx.server.ProjectXZoneRegistry;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.whirled.zone.data.ZoneSummary;
import com.garrotia.whirled.zone.server.ZoneManager;
import com.garrotia.whirled.zone.util.ZoneUtil;

import java.util.Collection;
import java.util.List;

/**
 * Manages the guildhall instanced zones.
 */
@Singleton
public class GuildhallManager extends InstancedZoneManager
    implements GuildCodes
{
    public void init ()
    {
        // load up the metadata for the guildhall
        _brec = _bldgrepo.loadBuilding("guildhall");

        // guildhalls live in zone type 4
        _zonereg.registerZoneManager((byte)4, this);
    }

    /**
     * Moves the specified player to their guild's guildhall.
     */
    public void moveToGuildhall (PlayerObject player, final int guildId)
    {
        // The registry's result is dropped here; use the three-argument overload to learn why a
        // move failed.
        int zoneId = ZoneUtil.qualifyZoneId((byte)4, guildId);
        _zonereg.moveBody(player, zoneId, _brec.defaultSceneId);
    }

    /**
     * Moves the specified player to their guild's guildhall, arriving at the portal with the given
     * key (the default entry if null). Returns null, or the reason the move failed.
     */
    public String moveToGuildhall (PlayerObject player, int guildId, Object portalKey)
    {
        int zoneId = ZoneUtil.qualifyZoneId((byte)4, guildId);
        // With no portal key this matches the two-argument overload, except that the failure
        // reason is returned.
        return (portalKey == null) ? _zonereg.moveBody(player, zoneId, _brec.defaultSceneId) :
            _zonereg.moveBody(player, zoneId, _brec.defaultSceneId, portalKey);
    }

    // documentation inherited
    public void resolveZone (final int zoneId, final ZoneManager.ResolutionListener listener)
    {
        // The guild load runs in invokePersist on the invoker; the listener hears only from
        // handleSuccess or handleFailure, and an exception from the load reaches
        // zoneFailedToResolve with the original qualified zoneId.
        _invoker.postUnit(new RepositoryUnit("resolveZone") {
            public void invokePersist () throws Exception {
                // Turns the qualified zone id back into the guild id and loads that guild.
                _grec = _guildrepo.loadGuild(ZoneUtil.zoneId(zoneId));
            }
            @Override public void handleSuccess () {
                listener.zoneWasResolved(_grec.createZoneSummary(_brec.defaultSceneId));
            }
            @Override public void handleFailure (Exception cause) {
                listener.zoneFailedToResolve(zoneId, cause);
            }
            // Holds the loaded record between invokePersist and handleSuccess, which run as
            // separate calls.
            protected GuildRecord _grec;
        });
    }

    @Override // documentation inherited
    public void resolveZones (String partialName, Collection<ZoneSummary> results)
    {
        // Runs the repository query directly on the calling thread; each matching guild adds one
        // summary to results, and no match adds nothing.
        List<GuildRecord> records = _guildrepo.loadGuilds(partialName);
        for (int ii = 0, nn = records.size(); ii < nn; ii++) {
            results.add(records.get(ii).createZoneSummary(_brec.defaultSceneId));
        }
    }

    @Override // documentation inherited
    public String ratifyBodyEntry (BodyObject body, int zoneId)
    {
        PlayerObject plobj = (PlayerObject)body;
        // For example, a player with guildId 12 may enter the zone qualified from 12 but not one
        // qualified from 13 unless isSupportPlus holds; null means entry is allowed.
        return (plobj.guildId == ZoneUtil.zoneId(zoneId) || plobj.tokens.isSupportPlus()) ?
            null : "m.access_denied";
    }

    @Override // documentation inherited
    protected String getZoneLanguage (PlayerObject player)
    {
        // Every guildhall uses the deployment's default locale, whatever the entering player's
        // language.
        return DeploymentConfig.getDefaultLocale();
    }

    /** The building record for the guild hall. */
    protected BuildingRecord _brec;

    /** Used for loading guild records. */
    @Inject protected @MainInvoker Invoker _invoker;
    @Inject protected ProjectXZoneRegistry _zonereg;
    @Inject protected BuildingRepository _bldgrepo;
    @Inject protected GuildRepository _guildrepo;
}
