package com.garrotia.projectx.town.server;

import com.google.inject.Inject;
import com.samskivert.util.ResultListener;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.util.ResultAdapter;
import com.garrotia.projectx.craft.data.AccessoryDialogInfo;
import com.garrotia.projectx.craft.data.AccessoryMarshaller;
import com.garrotia.projectx.craft.data.CraftMarshaller;
import com.garrotia.projectx.craft.data.CrafterDialogInfo;
import com.garrotia.projectx.craft.data.Recipe;
import com.garrotia.projectx.craft.data.UnbindDialogInfo;
import com.garrotia.projectx.craft.data.UnbindMarshaller;
import com.garrotia.projectx.craft.data.VariantMakerDialogInfo;
import com.garrotia.projectx.craft.data.VariantMarshaller;
import com.garrotia.projectx.craft.server.CraftManager;
import com.garrotia.projectx.craft.server.CraftProvider;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.PortraitDialogInfo;
import com.garrotia.projectx.dungeon.server.RotatingGate;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.server.KnightManager;
import com.garrotia.projectx.server.ProjectXSceneManager;
import com.garrotia.projectx.town.Log;
import com.garrotia.projectx.town.data.TownSceneMarshaller;
import com.garrotia.projectx.town.data.TownSceneObject;
import com.garrotia.util.MessageBundle;
import com.garrotia.whirled.zone.util.ZoneUtil;

import java.util.List;

/**
 * Manages an instance of a town scene.
 */
public class TownSceneManager extends ProjectXSceneManager
    implements TownSceneProvider, CraftProvider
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

    // from interface TownSceneProvider
    public void accessorizeItem (ClientObject caller, InvocationService.ConfirmListener listener)
        throws InvocationException
    {
        showDialog(caller, _accessoryInfo, listener);
    }

    // from interface TownSceneProvider
    public void openCrafting (ClientObject caller, InvocationService.ConfirmListener listener)
        throws InvocationException
    {
        showDialog(caller, _crafterInfo, listener);
    }

    // from interface TownSceneProvider
    public void unbindItem (ClientObject caller, InvocationService.ConfirmListener listener)
        throws InvocationException
    {
        showDialog(caller, _unbindInfo, listener);
    }

    // from interface TownSceneProvider
    public void variantItem (ClientObject caller, InvocationService.ConfirmListener listener)
        throws InvocationException
    {
        showDialog(caller, _variantInfo, listener);
    }

    // from interface CraftProvider
    public void craftRecipe (ClientObject caller, long recipeId, long[] itemIds, boolean upgrade,
        InvocationService.ResultListener rl)
        throws InvocationException
    {
        // only from the town's crafter dialog, and only with one of the caller's own recipes
        PlayerObject plobj = (PlayerObject)caller;
        Recipe recipe = plobj.recipes.get(recipeId);
        if (plobj.sceneDialog != _crafterInfo || recipe == null) {
            Log.log.warning("Invalid craft request.", "who", plobj.who(), "recipeId", recipeId);
            throw new InvocationException("m.internal_error");
        }
        _craftmgr.craftRecipe(plobj, recipe.getConfig(), itemIds, upgrade,
            new ResultAdapter<Item>(rl) {
                @Override public void requestCompleted (Item result) {
                    _listener.requestProcessed(result.getItemId());
                }
            });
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

        // register the town scene service and the services of the dialogs that it opens
        ((TownSceneObject)_tsobj).setTownSceneService(
            addProvider(this, TownSceneMarshaller.class));
        _crafterInfo.craftService = addProvider(this, CraftMarshaller.class);
        _unbindInfo.craftService = addProvider(_craftmgr, UnbindMarshaller.class);
        _variantInfo.craftService = addProvider(_craftmgr, VariantMarshaller.class);
        _accessoryInfo.craftService = addProvider(_craftmgr, AccessoryMarshaller.class);

        // no config names these dialogs' speakers: blank, as for a crafter whose config names none
        _crafterInfo.name = _crafterInfo.title = MessageBundle.taint("");
        for (PortraitDialogInfo info : new PortraitDialogInfo[] {
                _unbindInfo, _variantInfo, _accessoryInfo }) {
            info.name = info.title = MessageBundle.taint("");
        }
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

    /**
     * Shows the given dialog to the calling player.
     */
    protected void showDialog (
        ClientObject caller, DialogInfo info, InvocationService.ConfirmListener listener)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureInScene(plobj);
        plobj.setSceneDialog(info);
        listener.requestProcessed();
    }

    /** The dialogs of the town scene service, shared by all of the scene's players. */
    protected CrafterDialogInfo _crafterInfo = new CrafterDialogInfo();
    protected UnbindDialogInfo _unbindInfo = new UnbindDialogInfo();
    protected VariantMakerDialogInfo _variantInfo = new VariantMakerDialogInfo();
    protected AccessoryDialogInfo _accessoryInfo = new AccessoryDialogInfo();

    /** The town id (if we're in one). */
    protected int _townId;

    /** Whether this is the haven town zone. */
    protected boolean _isHaven;

    @Inject protected TownManager _townmgr;
    @Inject protected KnightManager _knightmgr;
    @Inject protected CraftManager _craftmgr;
}
