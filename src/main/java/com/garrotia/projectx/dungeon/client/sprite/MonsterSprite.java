package com.garrotia.projectx.dungeon.client.sprite;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Bound;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.Animation;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.state.ColorState;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.dungeon.Log;
import com.garrotia.projectx.dungeon.config.AttackConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.actor.Monster;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.data.actor.Mobile;
import com.garrotia.tudey.util.TudeyContext;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Displays a monster.
 */
public class MonsterSprite extends ActorSprite.Acting
    implements PartyObject.DamageListener, DungeonCodes
{
    /**
     * Creates a new sprite.
     */
    public MonsterSprite (
        TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.Monster config)
    {
        super(ctx, parentScope, config);

        // The flash helpers tint the model by writing to this shared color state, so it must be
        // installed before any damage event arrives.
        _model.setColorState(_colorState);
        // The parent scope must be an ActorSprite; the status delegate and transient spawning
        // below cast it without checking.
        _statusDelegate = new StatusConditionSprite.Delegate((ActorSprite)parentScope, ctx, _view);

        // Only a ProjectXContext has a party director; under any other context no damage events
        // are received.
        _partyobj = _ctx instanceof ProjectXContext ?
            ((ProjectXContext)_ctx).getPartyDirector().getDObject() : null;
        if (_partyobj != null) {
            // Registers for damage events on the whole party object; dispose removes this
            // listener.
            _partyobj.addListener(this, true);
        }
    }

    @Override // documentation inherited
    public void setConfig (ActorSpriteConfig config)
    {
        super.setConfig(config);

        DungeonActorSpriteConfig.Monster mconfig = (DungeonActorSpriteConfig.Monster)config;
        // Targeted idles and movements are resolved again on every config change, including the
        // flag-model swaps made in update.
        _targetedIdles = resolve(mconfig.targetedIdles);
        _targetedIdleWeights = mconfig.getTargetedIdleWeights();
        _targetedMovements = resolve(mconfig.targetedMovements);

        // add reacting activity
        _activities.put(1, new ActorSprite.Acting.Activity("reacting"));

        // add dying activity
        _activities.put(2, new ActorSprite.Acting.Activity("dying"));

        // add activation activity
        ActorSprite.Acting.Activity activation = new ActorSprite.Acting.Activity(mconfig.activation);
        // Activity ids in use: 1 reacting, 2 dying, 3 activation, and 4 onward for attacks.
        _activities.put(3, activation);

        // add the attack activities
        updateAttacks(true);
    }

    @Override // documentation inherited
    public void update (Actor actor)
    {
        super.update(actor);

        Monster monster = (Monster)actor;
        DungeonActorSpriteConfig.Monster mconfig = (DungeonActorSpriteConfig.Monster)_config;

        // trigger transient when affected
        int affected = monster.getAffectedTime();
        // Fires once per new affected time; repeated updates carrying the same time spawn nothing.
        if (affected > _lastAffected) {
            // select transient model according to type
            ConfigReference<ModelConfig> model = getAffectedTransient(monster.getAffectedType());
            if (model != null) {
                ((ActorSprite)getParentScope()).spawnTransientModel(model);
            }
            _lastAffected = affected;
        }
        // Reads conditions from the bound actor rather than the argument passed in.
        _statusDelegate.updateStatuses(((Monster)_actor).getConditions());

        // check for a flagged model
        ConfigReference<ModelConfig> override = null;
        String fname = "default";
        // The first flag model whose flag is set wins, so list order is priority. Each flag name
        // must be a public int field on the monster's class; a missing field is logged on every
        // update and skipped.
        for (DungeonActorSpriteConfig.FlagModel fmodel : mconfig.flagModels) {
            try {
                Field flag = monster.getClass().getField(fmodel.flag);
                if (monster.isSet(flag.getInt(monster))) {
                    override = fmodel.model;
                    fname = fmodel.flag;
                    break;
                }
            } catch (NoSuchFieldException e) {
                Log.log.warning("Flag field not found in class for MonsterSprite.", e);
            } catch (IllegalAccessException e) {
                Log.log.warning("Cannot access flag field for MonsterSprite.", e);
            }
        }

        // References are compared by identity. Calling setConfig rebuilds the model, re-adds the
        // fixed activities and forces the attack activities to be rebuilt.
        if (_modelConfigOverride != override) {
            _modelConfigOverride = override;
            setConfig(mconfig);
        }

        // update attached item, if any
        if (mconfig.itemNode.length() > 0) {
            // Only monsters whose config names an attachment node show a carried item.
            if (monster.getItem() == null) {
                if (_itemModel != null) {
                    _model.detach(_itemModel);
                    _itemModel = null;
                    _item = null;
                }
            } else {
                ItemConfig.Original original = monster.getItem().getOriginal(_ctx.getConfigManager());
                // Identity check on the item's original; a new icon model is built only when that
                // original changes.
                if (original != _item) {
                    _model.detach(_itemModel);
                    _item = original;
                    _itemModel = new Model(_ctx, "item/drop/icon.dat", "Texture", _item.getIconTexture());
                    _model.attach(mconfig.itemNode, _itemModel);
                }
            }
        }

        // detect changes in attack speed
        updateAttacks(false);
    }

    protected void updateAttacks (boolean force)
    {
        Monster monster = (Monster)_actor;
        // A forced call comes from setConfig, because a rebuilt config needs fresh attack
        // activities even if the attack speed is unchanged.
        if (force || monster.attackSpeedChanged(_attackSpeed, _attackSpeedStarted)) {
            // change activities for attacks
            _attackSpeed = monster.getStatus().getAttackSpeedModifier();
            _attackSpeedStarted = monster.getActivityStarted();

            AttackConfig.AttackReference[] attacks =
                ((DungeonActorConfig.Monster)_actor.getOriginal()).attacks;
            for (int ii = 0; ii < attacks.length; ii++) {
                // Attack i gets activity id 4 + i. createActivity returns null when the attack
                // reference does not resolve.
                _activities.put(4 + ii, createActivity(attacks[ii].ref));
            }
        }
    }

    @Override
    protected ConfigReference<ModelConfig> getModelConfig ()
    {
        // A flag-model override, when present, replaces the configured model.
        return (_modelConfigOverride == null) ? super.getModelConfig() : _modelConfigOverride;
    }

    /**
     * Returns the transient model or particle effect to play when the monster is hit, missed or
     * healed.
     */
    protected ConfigReference<ModelConfig> getAffectedTransient (int type)
    {
        // Type 0 is a hit, 1 a miss and 2 a heal. Any other value is logged and yields no
        // transient.
        switch (type) {
        case 0:
            return ((DungeonActorSpriteConfig.Monster)_config).hitTransient;

        case 1:
            return MISSED_TRANSIENT;

        case 2:
            return ((DungeonActorSpriteConfig.Monster)_config).healTransient;
        }
        Log.log.warning("Unknown monster affected type.", "monster", _actor, "type", type);
        return null;
    }

    @Override
    public void dispose ()
    {
        super.dispose();

        if (_partyobj != null) {
            _partyobj.removeListener(this);
            _partyobj = null;
        }
    }

    // documentation inherited
    public void damageReceived (PartyObject.DamageEvent event)
    {
        // The listener hears damage for the whole party, so events for other actors are dropped.
        if (event.getActorId() != _actor.getId()) {
            return;
        }

        // Any event not named "damage" is treated as healing.
        boolean damage = "damage".equals(event.getName());
        int amount = event.getAmount();

        ActorSprite tsprite = _view.getTargetSprite();

        // If we've taken damage, show some hit effects
        if (damage) {
            ActorSprite sprite = (ActorSprite)getParentScope();
            sprite.spawnTransientModel(
                new ConfigReference<ModelConfig>("particle/fx_gethit_monster-scaled.dat",
                                                 "variant", event.getPerformance().variant()), false);
        }

        // Show the damage or healing numbers if that's what the user wants.
        if (ProjectXPrefs.getShowDamage()) {
            numDamageReceived(event);
        }

        // If we have taken an actual hit, flash.
        if (damage && amount > 0) {
            // The delay aligns the flash with the delayed view time. For example, a timestamp of
            // 1200 with a delayed time of 1000 starts a 150 ms flash 200 ms from now.
            flash(_view, _colorState, Color4f.RED, Color4f.WHITE,
                  event.getTimestamp() - _view.getDelayedTime(), 150L);
        }
    }

    /**
     *  This is called by the damageReceived method to show the damage or healing numbers when
     *  the user wants to see them.  This is separated into its own method so that
     *  a subclass can override it to perform custom display of the numbers.
     */
    public void numDamageReceived (PartyObject.DamageEvent event)
    {
        ActorSprite tsprite = _view.getTargetSprite();
        // With no target sprite the player id is 0.
        int playerId = (tsprite == null) ? 0 : tsprite.getActor().getId();
        boolean damage = "damage".equals(event.getName());
        int amount = event.getAmount();
        // Zero amounts are never shown. Damage is shown only when its source is the target
        // sprite's actor, while heals are shown whatever their source.
        if (amount != 0 && (playerId == event.getSourceId() || !damage)) {
            String style = null;

            if (damage) {
                // A performance not listed here leaves the style null.
                switch (event.getPerformance()) {
                case NORMAL:
                case NORMAL_SMALL:
                case NORMAL_MEDIUM:
                case NORMAL_LARGE:
                    style = "Damage";
                    break;

                case WEAK:
                case WEAK_SMALL:
                case WEAK_MEDIUM:
                case WEAK_LARGE:
                    style = "Crap";
                    break;

                case STRONG:
                case STRONG_SMALL:
                case STRONG_MEDIUM:
                case STRONG_LARGE:
                    style = "Effective Damage";
                    break;
                }

            } else {
                style = "Heal";
            }

            ActorSprite sprite = (ActorSprite)getParentScope();
            // Damage of 25 shows as "-25"; a heal of 10 shows as "+10".
            String number = (damage ? "-" : "+") + amount;
            sprite.spawnOffsetTransientModel(
                new ConfigReference<ModelConfig>("particle/fx_damagenumber.dat",
                                                 "number", number, "style", style), false);
        }
    }

    @Override // documentation inherited
    protected Animation getIdle ()
    {
        // use the targeted idles when the targeted flag is set
        return _actor.isSet(16) ?
            getWeightedAnimation(_targetedIdles, _targetedIdleWeights) : super.getIdle();
    }

    @Override // documentation inherited
    protected Animation getMovement (Mobile actor)
    {
        DungeonActorSpriteConfig.Monster config = (DungeonActorSpriteConfig.Monster)_config;
        return _actor.isSet(16) ? getMovement(
            actor, config.scale, config.targetedMovements, _targetedMovements) :
            super.getMovement(actor);
    }

    /**
     * Creates the activity corresponding to the specified attack.
     */
    protected ActorSprite.Acting.Activity createActivity (ConfigReference<AttackConfig> ref)
    {
        // Returns null when the attack reference does not resolve.
        AttackConfig.Original attack = AttackConfig.getOriginalAttack(_ctx.getConfigManager(), ref);
        if (attack == null) {
            return null;
        }
        List<Animation> anims = Lists.newArrayList();
        Animation start = (attack.start == null) ? null : _model.createAnimation(attack.start);
        if (start != null) {
            // Each phase's speed is its configured speed times the current attack speed
            // multiplier; for example 1.0 × 1.5 = 1.5. Missing phases are skipped, so an activity
            // holds zero to three animations in start, fire, end order.
            start.setSpeed(attack.startSpeed * _attackSpeed);
            anims.add(start);
        }
        Animation fire = (attack.fire == null) ? null : _model.createAnimation(attack.fire);
        if (fire != null) {
            fire.setSpeed(attack.fireSpeed * _attackSpeed);
            anims.add(fire);
        }
        Animation end = (attack.end == null) ? null : _model.createAnimation(attack.end);
        if (end != null) {
            end.setSpeed(attack.endSpeed * _attackSpeed);
            anims.add(end);
        }
        return new ActorSprite.Acting.Activity(anims.toArray(new Animation[anims.size()]));
    }

    /**
     * Starts a flash of the specified color after a delay.
     */
    protected void flash (Color4f color, long delay, long duration)
    {
        flash(_view, _colorState, color, Color4f.WHITE, delay, duration);
    }

    /**
     * Starts a flash of the specified color after a delay.
     */
    protected static void flash (
        TudeySceneView view, final ColorState colorState, final Color4f color, final Color4f baseColor,
        final long delay, final long duration)
    {
        // The delay is measured on the wall clock, not on the view's delayed time.
        final long start = System.currentTimeMillis() + delay;
        view.addTickParticipant(new TudeySceneView.TickParticipant() {
            public boolean tick (int delayedTime) {
                long now = System.currentTimeMillis();
                if (now < start) {
                    return true;
                }
                // The fade starts at the first tick after the delay rather than at the scheduled
                // time, so a late tick does not cut the flash short.
                if (_astart == 0L) {
                    _astart = now;
                }
                long elapsed = now - _astart;
                float t = (float)elapsed / duration;
                // Quadratic ease: at t = 0.5 the color is a quarter of the way to the base.
                // Clamping at 1 leaves it exactly at the base color.
                color.lerp(baseColor, Math.min(t*t, 1f), colorState.getColor());
                colorState.setDirty(true);
                // Keeps ticking until the full duration has elapsed since the fade began.
                return (elapsed < duration);
            }
            protected long _astart;
        }, true);
    }

    /** The animations to use when targeted and idle. */
    protected Animation[] _targetedIdles;

    /** The chances of selecting each targeted idle animation. */
    protected float[] _targetedIdleWeights;

    /** The animations to use when targeted and moving. */
    protected Animation[][] _targetedMovements;

    /** Provides access to actor data. */
    @Bound
    protected Actor _actor;

    /** Used to trigger the time when this actor was last affected. */
    protected int _lastAffected;

    /** MonsterSprite tracks the effects and display of Statuses enabled on this Monster **/
    protected StatusConditionSprite.Delegate _statusDelegate;

    /** The alternate model for this instance. */
    protected ConfigReference<ModelConfig> _modelConfigOverride;

    /** The model's color state, used for flashing. */
    protected ColorState _colorState = new ColorState();

    /** If we have an item attached and this is the model for it. */
    protected Model _itemModel;
    /** The original item we are attempting to model */
    protected ItemConfig.Original _item;


    /** The party this monster's in, if any. */
    protected PartyObject _partyobj;

    /** The current attack speed multiplier. */
    protected float _attackSpeed = 1f;

    /** The time that the attack speed started. */
    protected int _attackSpeedStarted;

    /** The transient model played when a monster is missed. */
    protected static final ConfigReference<ModelConfig> MISSED_TRANSIENT =
        new ConfigReference<ModelConfig>("model/scripted/missed_transient.dat");
}
