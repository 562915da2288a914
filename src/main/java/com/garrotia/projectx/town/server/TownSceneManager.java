package com.garrotia.projectx.town.server;

import com.google.inject.Inject;
import com.samskivert.util.ResultListener;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.server.RotatingGate;
import com.garrotia.projectx.server.KnightManager;
import com.garrotia.projectx.server.ProjectXSceneManager;
import com.garrotia.projectx.town.Log;
import com.garrotia.projectx.town.data.TownSceneObject;
import com.garrotia.whirled.zone.util.ZoneUtil;

import java.util.List;

/**
 * Manages an instance of a town scene.
 */
public class TownSceneManager extends ProjectXSceneManager
{
    /**
     * Returns the current town's identifier, or 0 if not applicable.
     */
    public int getTownId ()
    {
        return _townId;
    }

    /**
     * Retrieves the rotating gate with the specified index.
     */
    public RotatingGate getRotatingGate (int index)
    {
        // Only indexes past the end are rejected. Callers must handle the null returned then.
        List<RotatingGate> gates = _townmgr.getRotatingGates(_townId);
        if (index >= gates.size()) {
            Log.log.warning("Invalid rotating gate requested.",
                "where", where(), "townId", _townId, "index", index);
            return null;
        }
        return gates.get(index);
    }

    @Override // documentation inherited
    protected PlaceObject createPlaceObject ()
    {
        // Keeps a typed reference to the place object as well as returning it.
        return _tsobj = new TownSceneObject();
    }

    @Override // documentation inherited
    protected void didStartup ()
    {
        // figure out town id and whether we're in haven
        if (_instance != null) {
            int zoneId = _instance.getZoneId();
            // Type 1 is the zone type TownSummary.getZoneId packs town ids with.
            if (ZoneUtil.zoneType(zoneId) == 1) {
                _townId = ZoneUtil.zoneId(zoneId);
                _isHaven = "haven".equals(_townmgr.getTownRecord(_townId).internalId);
            }
        }
        super.didStartup();
    }

    @Override // documentation inherited
    protected void bodyEntered (int bodyOid)
    {
        super.bodyEntered(bodyOid);

        // record the last "permanent" scene entered
        PlayerObject plobj = (PlayerObject)_omgr.getObject(bodyOid);
        int sceneId = _scene.getId();
        // Written only when it changes, which skips a redundant update when the same scene is
        // entered again.
        if (plobj != null && plobj.lastPermanentSceneId != sceneId) {
            plobj.setLastPermanentSceneId(sceneId);
        }

        // if in haven, set the player's progress flag
        if (_isHaven) {
            _knightmgr.setProgressFlag(plobj, 4, true, new ResultListener.NOOP());
        }
    }

    /** The town id (if we're in one). */
    protected int _townId;

    /** Whether this is the haven town zone. */
    protected boolean _isHaven;

    @Inject protected TownManager _townmgr;
    @Inject protected KnightManager _knightmgr;
}
