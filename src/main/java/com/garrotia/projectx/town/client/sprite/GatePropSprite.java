/*
 * Keeps a gate prop's model in step with gate data held on the server object. With a ProjectX
 * context the sprite registers as a set listener on the server object, and set events on its
 * "gates" field make it rebuild the model config and push it to the model. getModelConfig finds
 * the gate, either a rotating gate by town and index in zone type 1 or the party's current gate
 * elsewhere, then picks a model and fills in optional icon and countdown arguments. dispose
 * removes the listener.
 */
package com.garrotia.projectx.town.client.sprite;

import com.samskivert.util.StringUtil;
import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.RotatingGateSummary;
import com.garrotia.projectx.town.config.TownPlaceableConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.PlaceableSprite;
import com.garrotia.tudey.config.PlaceableConfig;
import com.garrotia.tudey.util.TudeyContext;
import com.garrotia.whirled.zone.util.ZoneUtil;

/**
 * Makes sure that a prop with a real gate in it auto-updates as the status of the gate
 * changes.
 */
public class GatePropSprite extends PlaceableSprite.Prop
    implements SetListener
{

    public GatePropSprite (TudeyContext ctx, Scope parentScope, TownPlaceableConfig.GateProp config)
    {
        super(ctx, parentScope);
        // Without a ProjectX context _serverobj stays null, and getModelConfig then always returns
        // the config's plain model.
        if (_ctx instanceof ProjectXContext) {
            _serverobj = ((ProjectXContext)_ctx).getServerObject();
            _serverobj.addListener(this);
        }
        setConfig(config);
    }

    // documentation inherited from interface SetListener
    public void entryAdded (EntryAddedEvent event)
    {
        maybeUpdateModel(event);
    }

    // documentation inherited from interface SetListener
    public void entryRemoved (EntryRemovedEvent event)
    {
        maybeUpdateModel(event);
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent event)
    {
        maybeUpdateModel(event);
    }

    @Override // documentation inherited
    public void setConfig (PlaceableConfig.Original config)
    {
        // _config is stored before the parent's setConfig runs; a config that is not a GateProp
        // throws ClassCastException here.
        _config = (TownPlaceableConfig.GateProp)config;
        super.setConfig(config);
    }

    @Override // documentation inherited
    public void dispose ()
    {
        super.dispose();
        // Unregistering stops the server object from calling back into a disposed sprite, and
        // nulling the field makes a second dispose do nothing.
        if (_serverobj != null) {
            _serverobj.removeListener(this);
            _serverobj = null;
        }
    }

    @Override // documentation inherited
    protected ConfigReference<ModelConfig> getModelConfig (PlaceableConfig.Original peekConfig)
    {
        // Without a server object there is no gate data, so the configured base model is used.
        if (_serverobj == null) {
            return peekConfig.model;
        }

        ProjectXContext xctx = (ProjectXContext)_ctx;
        int zoneId = xctx.getPlayerObject().zoneId;
        // countdown stays 0 unless a rotating gate reports one, and 0 selects activeModel below.
        int countdown = 0;
        ConfigReference<ModelConfig> activeModel = _config.activeModel;
        GateSummary gate;
        // zone type 1 holds rotating gates
        if (ZoneUtil.zoneType(zoneId) == 1) {
            int townId = ZoneUtil.zoneId(zoneId);
            gate = _serverobj.getRotatingGate(townId, _config.gateIndex);
            if (gate != null) {
                countdown = ((RotatingGateSummary) gate).getCountdown();
            }
        } else {
            // Outside rotating-gate zones the gate comes from the party's LevelPartyObject; with
            // no party object there is no gate.
            LevelPartyObject partyobj = xctx.getPartyDirector().getDObject(LevelPartyObject.class);
            gate = (partyobj == null) ? null : _serverobj.gates.get(partyobj.gateId);
        }

        // No matching gate also falls back to the configured base model.
        if (gate == null) {
            return peekConfig.model;
        }

        // Example: a countdown of 12 picks _config.model and later writes "12" as the countdown
        // argument; a countdown of 0 picks activeModel and writes an empty string.
        ConfigReference<ModelConfig> model =
            (countdown > 0) ? _config.model : activeModel;
        boolean iparam = !StringUtil.isBlank(_config.iconParameter);
        boolean cparam = !StringUtil.isBlank(_config.countdownParameter);
        // With neither parameter named, the chosen reference is returned as is.
        if (!iparam && !cparam) {
            return model;
        }
        // Arguments are put on the reference returned by model.clone(), not on the one held by the
        // config.
        ConfigReference<ModelConfig> cmodel = model.clone();
        if (iparam) {
            // The icon argument is itself a nested reference to a colorized texture built from the
            // gate's icon path and colorizations.
            cmodel.getArguments().put(_config.iconParameter, new ConfigReference(
                "2D/File/Colorized (Multiple)/Default (NoMipmap)", "File",
                gate.getIconPath(), "Colorizations", gate.getColorizations()));
        }
        if (cparam) {
            cmodel.getArguments().put(_config.countdownParameter,
                    countdown > 0 ? String.valueOf(countdown) : "");
        }
        return cmodel;
    }

    /**
     * Update our model if the server-object gates have changed.
     */
    protected void maybeUpdateModel (NamedEvent event)
    {
        // Only set events on the "gates" field rebuild the model; events on other fields are
        // ignored.
        if (event.getName().equals("gates")) {
            _model.setConfig(getModelConfig(_config));
        }
    }

    /** Configuration. */
    protected TownPlaceableConfig.GateProp _config;

    /** Reference to server-object. */
    protected ServerObject _serverobj;
}
