package com.garrotia.projectx.dungeon.client.sprite;

import com.google.common.collect.Sets;
import com.samskivert.util.IntListUtil;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.gui.Component;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Pickup;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

import java.util.Iterator;
import java.util.Set;

/**
 * Displays a pickup.
 */
public class PickupSprite extends ActorSprite.Original
{
    /**
     * Creates a new sprite.
     */
    public PickupSprite (
        TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.Pickup config)
    {
        super(ctx, parentScope);
        // The protected base constructor takes no config, so it is applied here.
        setConfig(config);
    }

    @Override // from ActorSprite
    public void setConfig (ActorSpriteConfig config)
    {
        super.setConfig(config);

        // resolve the description reference
        ConfigManager cfgmgr = _ctx.getConfigManager();
        ConfigReference<ItemConfig> ref = ((DungeonActorSpriteConfig.Pickup)config).tooltipItem;
        ItemConfig iconfig = cfgmgr.getConfig(ItemConfig.class, ref);
        ItemConfig.Original original = (iconfig == null) ? null : iconfig.getOriginal(cfgmgr);
        // _item stays null when the tooltip reference does not resolve, which also makes the
        // pickup not hoverable.
        _item = (original == null) ? null : original.createItem(ref, cfgmgr);
    }

    @Override
    public boolean isHoverable ()
    {
        // We're only hoverable if we have an item.
        return (_item != null);
    }

    @Override // from ActorSprite
    public String getTooltipText ()
    {
        return "";
    }

    /**
     * Overridden to implement the tooltip.
     */
    @Override
    public String getTooltipWindowStyle ()
    {
        return "Default/Window";
    }

    @Override
    public Component createTooltipComponent (String tiptext)
    {
        // Assumes _item is non-null; isHoverable reports false otherwise.
        return _item.getOriginal(_ctx.getConfigManager()).createTooltipComponent(
                                   (ProjectXContext)_ctx.getApp(), _item);
    }

    @Override // from ActorSprite
    public void update (Actor actor)
    {
        Pickup pickup = (Pickup)actor;
        int[] ids = pickup.getPartyIds();
        // The party set is filled once, on the first update. If none of the ids belongs to a
        // controlled actor, the model is cleared so this client never sees the pickup. Null ids
        // leave the set empty and the pickup visible.
        if (_partyIds == null) {
            _partyIds = Sets.newHashSet();
            if (ids != null) {
                boolean visible = false;
                for (int ii = 0; ii < ids.length; ii ++) {
                    _partyIds.add(ids[ii]);
                    visible = visible || _view.getController().isControlledId(ids[ii]);
                }
                if (!visible) {
                    _model.clearConfig();
                }
            }
        }
        // Spawn transients for the ids that have been removed from the pickup's list, and hide
        // the pickup if one of them is ours.
        if (ids != null && ids.length > 0 && ids.length < _partyIds.size()) {
            Iterator<Integer> iter = _partyIds.iterator();
            while (iter.hasNext()) {
                Integer id = iter.next();
                if (!IntListUtil.contains(ids, id)) {
                    spawnTransient(id);
                    iter.remove();
                    if (_view.getController().isControlledId(id)) {
                        _model.clearConfig();
                        // This calls the base method directly, bypassing the override that spawns
                        // transients for the remaining ids.
                        super.willBeDestroyed();
                    }
                }
            }
        }
        // Flash if we're visible and the actor is flagged to flash.
        if (_model.getConfig() != null && actor.isSet(2)) {
            // With a 200 ms period the model is shown in even 200 ms slots and hidden in odd ones.
            _model.setVisible((System.currentTimeMillis() / VANISHING_FLASH & 1) == 0);
        }
        // Manipulate the actor's translation according to the moment the
        // pickup was actually activated--this way it stays put while
        // the activation event is "in stasis"
        int activated = pickup.getActivated();
        // Vacuuming starts once the delayed view time reaches activation, unless activation and
        // destruction happen at the same time.
        if (_view.getDelayedTime() >= activated && activated != pickup.getDestroyed()) {
            long now = System.currentTimeMillis();
            if (_vtrans == null) {
                _vtrans = new Vector2f(pickup.getTranslation());
                // Backdated by how far the view is already past activation, so the first step
                // covers that time as well.
                _lastUpdate = now - (_view.getDelayedTime() - activated);
            }
            float elapsed = (now - _lastUpdate) / 1000f;
            _lastUpdate = now;
            ActorSprite asprite = _view.getActorSprite(pickup.getActivatorId());
            if (asprite != null) {
                Vector2f atrans = asprite.getActor().getTranslation();
                float distance = _vtrans.distance(atrans);
                if (distance > 0) {
                    // For example, 0.05 s at a speed of 10 travels 0.5 units; toward an activator
                    // 2 units away that is a lerp of 0.25. The clamp at 1 prevents overshooting.
                    float travelled = elapsed * ((DungeonActorConfig.Pickup)actor.getOriginal()).vacuumSpeed;
                    _vtrans.lerpLocal(atrans, Math.min(travelled / distance, 1.0f));
                }
            }
            // Set before super.update so the base class draws the vacuumed position.
            pickup.getTranslation().set(_vtrans);
        }
        super.update(actor);
    }

    @Override // from ActorSprite
    public void willBeDestroyed ()
    {
        // A cleared model means the pickup is hidden or was already destroyed, so the base
        // teardown is skipped.
        if (_model.getConfig() != null) {
            super.willBeDestroyed();
        }
        // With no party ids left, only the activator gets the pickup transient; otherwise every
        // remaining party member does.
        if (_partyIds.isEmpty()) {
            spawnTransient(((Pickup)((ActorSprite)_parentScope).getActor()).getActivatorId());
        } else {
            for (Integer id : _partyIds) {
                spawnTransient(id);
            }
        }
    }

    protected void spawnTransient (int id)
    {
        ActorSprite activatorSprite = _view.getActorSprite(id);
        if (activatorSprite != null) {
            activatorSprite.spawnAttachedTransientModel(
                ((DungeonActorSpriteConfig.Pickup)_config).pickupTransient);
        }
    }

    /** The item we're going to create the tooltip for */
    protected Item _item;

    /** The current position of the pickup as it travels toward the activator. */
    protected Vector2f _vtrans;

    /** The time of the last update. */
    protected long _lastUpdate;

    /** The ids to whom this pickup is (or at one point was) visible. */
    protected Set<Integer> _partyIds;

    /**
     * Blink period in milliseconds.
     */
    protected static final long VANISHING_FLASH = 200;
}
