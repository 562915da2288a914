/*
 * Drives the client-side model of a dungeoneer actor. Each updateFromActor call compares the
 * actor's weapon, shield, colour, hit time and conditions with cached copies and, only on a
 * change, reloads the weapon and shield models and rebuilds the integer-keyed animation states in
 * aZz. Attack states chain start, fire and end animations scaled by attack speed. When the view
 * reports fire actions for this actor, they also dispatch timed fire actions as they update.
 * Shield states raise and lower the shield, moving its bone and hiding the weapon, while a shield
 * effect model follows shield health. The sprite also shows party damage events, manages heat
 * expulsion particles and a preference-driven laser sight, and dispose undoes its event bus and
 * party registrations.
 */
package com.garrotia.projectx.dungeon.client.dungeoneer;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.eventbus.Subscribe;
import com.samskivert.util.Lifecycle$1;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.sprite.KnightSprite;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.data.actor.Knight;
import com.garrotia.projectx.dungeon.DungeonLog;
import com.garrotia.projectx.dungeon.client.PartyStatusView;
import com.garrotia.projectx.dungeon.client.SpriteUtil;
import com.garrotia.projectx.dungeon.config.AttackConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.config.FireActionConfig;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.Status;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.dungeon.data.actor.Switch;
import com.garrotia.projectx.dungeon.util.ActorLogic;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

import java.util.List;
import java.util.Set;

public class DungeoneerSprite extends KnightSprite
    implements PartyObject.DamageListener
{
    /**
     * Models are created before applyConfig because applyConfig attaches weaponModel and
     * shieldModel and reads animations from _model. The status handler is built afterwards from
     * the scope and _view. The damage listener is added only when a PartyObject is found, which
     * requires a ProjectXContext; dispose removes it again.
     */
    public DungeoneerSprite (TudeyContext ctx, Scope scope,
        DungeonActorSpriteConfig.Dungeoneer config)
    {
        super(ctx, scope);
        
        createModels(ctx, scope);
        
        // apply the configuration
        applyConfig(config);
        
        // create the status handler
        statusHandler = new ShieldSpriteUtil.StatusHandler(
            (com.garrotia.tudey.a.b.a_2)scope, ctx, _view);
        
        // register as a damage listener
        PartyObject party = getPartyObject(PartyObject.class);
        if (party != null) {
            party.addDamageListener(this, true);
        }
    }
    
    /**
     * Reached through the event bus that createModels registers with, so it runs only when OP()
     * was true and the context is a ProjectXContext. A preference change can toggle the aim
     * effect, so the laser sight is re-evaluated.
     */
    @Subscribe
    public void rereadPrefs (ProjectXPrefs.PrefChangedEvent event)
    {
        updateLaserSight();
    }
    
    @Override // documentation inherited
    public void applyConfig (ActorSpriteConfig config)
    {
        super.applyConfig(config);
        
        // With hasAwayShield returning true, as it does here, the shield starts on "bone_shield"
        // and beginShieldBlock moves it to "bone_shield_away". A subclass returning false starts
        // it on "bone_shield_away" instead.
        _model.attach("bone_weapon_r", weaponModel);
        _model.attach(hasAwayShield() ? "bone_shield" : "bone_shield_away",
            shieldModel, false);
        
        // These three animations are cached for beginShieldBlock and endShieldBlock, which stop
        // and start them on every shield raise and lower.
        drawWeaponAnimation = _model.getAnimation("draw_weapon");
        drawShieldAnimation = _model.getAnimation("draw_shield");
        handsClosedAnimation = _model.getAnimation("hands_closed");
        
        // Fixed states go under integer keys here. The keys for attacks, charging, cooldown,
        // shield hits and bash are added or removed later by updateFromActor as equipment changes.
        // The "sleeping" state comes from createAnimation, so it raises the shield on entry and
        // lowers it on exit.
        aZz.put(273, new com.garrotia.tudey.a.b.a_2.a_3.a_4("create_knight"));
        aZz.put(274, new com.garrotia.tudey.a.b.a_2.a_3.a_4("hurt_soft"));
        aZz.put(275, new com.garrotia.tudey.a.b.a_2.a_3.a_4("hurt_hard"));
        aZz.put(276, new com.garrotia.tudey.a.b.a_2.a_3.a_4("hurt_recover"));
        aZz.put(278, new HClosure(this, "shocked"));
        aZz.put(279, createAnimation("sleeping"));
        
        aZz.put(280, new com.garrotia.tudey.a.b.a_2.a_3.a_4("death"));
        aZz.put(281, new HClosure4(this, "dead"));
        aZz.put(282, new HClosure5(this, "hurt_recover"));
        aZz.put(285, new com.garrotia.tudey.a.b.a_2.a_3.a_4("idle"));
        aZz.put(288, new com.garrotia.tudey.a.b.a_2.a_3.a_4(
            new ConfigReference<AnimationConfig>(
                "character/pc/sprite_activate.dat")));
        aZz.put(
            286,
            new com.garrotia.tudey.a.b.a_2.a_3.a_4(new ConfigReference<AnimationConfig>(
                "character/pc/dodge/dodge_fire.dat")));
    }

    /**
     * Always false for this sprite, whatever actor it shows.
     */
    @Override // documentation inherited
    public final boolean isPlayerControlled ()
    {
        return false;
    }
    
    @Override // documentation inherited
    public final void updateFromActor (Actor actor)
    {
        // updateBlink runs first, so blinking applies even on updates where nothing else changes.
        super.updateFromActor(actor);
        
        updateBlink(actor);
        
        Dungeoneer dungeoneer = (Dungeoneer)actor;
        DungeonActorSpriteConfig.Dungeoneer config =
            (DungeonActorSpriteConfig.Dungeoneer)_config;
        // The hit transient plays once per new hit time. lastHitTime only moves forward, so a
        // repeated or older hit time triggers nothing. wasHit records that it played in this
        // update, which later suppresses the status hit transient. The onHit callback runs only
        // when OP() is true and the context is a ProjectXContext.
        int lastHitTime = dungeoneer.getHitTime();
        boolean wasHit = false;
        if (config.hitTransient != null && lastHitTime > this.lastHitTime) {
            if (lastHitTime > this.lastHitTime) {
                this.lastHitTime = lastHitTime;
                wasHit = true;
                ((com.garrotia.tudey.a.b.a_2)getParentScope()).u(config.hitTransient);
                if (_ctx instanceof ProjectXContext && OP()) {
                    SpriteUtil.forContext((ProjectXContext)_ctx).onHit();
                }
            }
        }
        
        boolean shouldUpdate = false;
        // The colour is cached in lastSpeedLevel. A change forces both the weapon and shield
        // branches below to reload, since their models are built with getColor().
        int speedLevel = getColor();
        if (lastSpeedLevel != speedLevel) {
            lastSpeedLevel = speedLevel;
            shouldUpdate = true;
        }
        
        // determine if the weapon changed
        Dungeoneer knight = (Dungeoneer)_actor;
        LevelItem weapon = knight.getWeapon();
        // The weapon is hidden while the shield is raised. A weapon change only counts while the
        // weapon is shown, so a swap made during a block is left in _weapon unchanged and picked
        // up on the first update after the shield drops.
        boolean shouldShowWeapon = isNotBlocking();
        if (weaponModel.isVisible() != shouldShowWeapon) {
            weaponModel.setVisible(shouldShowWeapon);
        }
        boolean bodyChanged = !LevelItem.isEquivalent(_weapon, weapon, false)
                && shouldShowWeapon;
        
        // Update the weapon if one of these changed.
        if (bodyChanged
                || knight.canUpdateSpeed(_attackSpeed, attackSpeedTime)
                || shouldUpdate) {
            // Every animation of the old weapon model is stopped and unregistered, so no stale
            // attack animation keeps running against the new model. The weapon copy, config, total
            // speed modifier and the actor's Pt() value are cached next, so the checks above see
            // no change on the following update.
            weaponModel.stopAllAnimations();
            unregisterAnimations(weaponAnimations);
            weaponAnimations.clear();
            
            _weapon = (weapon == null) ? null : weapon.copyLevelItem();
            weaponConfig = knight.getWeaponConfig();
            _attackSpeed = knight.getTotalSpeedModifier();
            attackSpeedTime = knight.Pt();
            // With no weapon config, the model is cleared and every weapon-driven state is
            // removed: the eight attack slots from 292 to 299 plus keys 289, 290, 283 and 291. The
            // hands-closed pose stops as well.
            if (weaponConfig == null) {
                weaponModel.setConfig((ConfigReference<ModelConfig>)null);
                weaponAnimation = null;
                
                // null out attack, charge, cooldown states
                for (int ii = 0; ii < 8; ii ++) {
                    aZz.remove(292 + ii);
                }
                aZz.remove(289);
                aZz.remove(290);
                aZz.remove(283);
                aZz.remove(291);
                
                // stop the hands-closed animation
                if (handsClosedAnimation.isPlaying()) {
                    handsClosedAnimation.stop();
                }
                
            } else {
                // While weaponAnimation is non-null, getAnimationModel returns this ready
                // animation instead of the base one.
                weaponModel.setConfig(weaponConfig.getModel(getColor()));
                registerAnimations(weaponModel, weaponAnimations);
                weaponAnimation = _model.getAnimation(
                    weaponConfig.getReadyAnimation());
                
                weaponConfig.getItemProps(_ctx.getConfigManager());
                
                // update attack states
                int ii = 0;
                // Attack states fill consecutive keys from 292. An attack whose original cannot be
                // resolved is skipped without using a key, so slots follow the resolved attacks,
                // not the array. Example: with three attacks where the second fails, keys 292 and
                // 293 get states and 294 to 299 are set to null.
                for (int ll = 0; ll < weaponConfig.attacks.length; ll ++) {
                    AttackConfig.Original att = getAttackOriginal(weaponConfig.attacks[ll].ref);
                    if (att == null) {
                        continue;
                    }
                    com.garrotia.tudey.a.b.a_2.a_3.a_4 state = createAttackAnimation(att);
                    aZz.put(292 + ii ++, state);
                }
                for (int jj = ii; jj < 8; jj ++) {
                    aZz.put(292 + jj, null);
                }
                
                // update cooldown state
                AttackConfig.Original cda = getAttackOriginal(weaponConfig.cooldownAttack);
                // The cooldown state under 291 exists only while the weapon's cooldown attack
                // resolves.
                if (cda != null) {
                    com.garrotia.tudey.a.b.a_2.a_3.a_4 state = createAttackAnimation(cda);
                    aZz.put(291, state);
                } else {
                    aZz.remove(291);
                }
                
                // update charge state
                AttackConfig.Original att = getAttackOriginal(weaponConfig.chargedAttack),
                         icatt = getAttackOriginal(weaponConfig.incompleteChargedAttack);
                // Charging needs both the complete and the incomplete charged attack. If either is
                // missing, all three charge keys, 289, 290 and 283, are dropped together.
                if (att == null || icatt == null) {
                    aZz.remove(289);
                    aZz.remove(290);
                    aZz.remove(283);
                    
                } else {
                    com.garrotia.tudey.a.b.a_2.a_3.a_4 charge = createAttackAnimation(icatt);
                    com.garrotia.tudey.a.b.a_2.a_3.a_4 state = createAttackAnimation(att);
                    aZz.put(289, charge);
                    aZz.put(290, state);
                    // The charge time, integer-divided by 1000, picks the first chargeLevels entry
                    // at or above it, or the last entry when it exceeds them all. With levels {2,
                    // 3, 5}: 2500 gives 2 and index 0, 3000 gives index 1, 4000 gives 4 and index
                    // 2, and 9000 gives 9 and also index 2. That index goes to HClosure2 with the
                    // hold animations.
                    final int chargeTag = knight.getChargeTime() / 1000;
                    int p = chargeTag;
                    for (int i = 0; i < chargeLevels.length; i++) {
                        if (chargeTag <= chargeLevels[i] || i == chargeLevels.length - 1) {
                            p = i;
                            break;
                        }
                    }
                    final int power = p;
                    aZz.put(283, new HClosure2(this, weaponConfig.getHoldAnimations(), power));
                }
                
                // Only a real weapon change lowers the shield. Speed or colour reloads leave the
                // block state alone. endShieldBlock also replays the draw animations.
                if (bodyChanged == true) {
                    endShieldBlock();
                }
            }
            // The laser sight depends on weaponConfig, so it is refreshed after every weapon
            // reload.
            updateLaserSight();
        }
        
        
        // update the shield if necessary
        Dungeoneer knightActor = (Dungeoneer)_actor;
        String shield = knightActor.getShield();
        String shieldCostume = knightActor.getShieldCostume();
        // The shield reloads when the shield name, the costume name or the colour changes.
        // Otherwise, with a shield equipped, this update only tracks its health.
        if (!Lifecycle$1.equals(_shield, shield) ||
            !Lifecycle$1.equals(shieldCostume, _shieldCostume) ||
            shouldUpdate) {
            
            shieldModel.stopAllAnimations();
            unregisterAnimations(shieldAnimations);
            shieldAnimations.clear();
            _shield = shield;
            _shieldCostume = shieldCostume;
            // shieldRemoved is true when no shield config existed before this reload. It gates
            // keys 277 and 284: they are put only on a change from no shield to a shield, and
            // removed only on the reverse. Swapping one shield for another keeps the existing
            // states.
            boolean shieldRemoved = shieldConfig == null;
            
            ConfigManager cfgmgr = _ctx.getConfigManager();
            shieldConfig = knightActor.getShieldConfig(cfgmgr);
            ItemConfig.Shield shieldCostumeConfig = knightActor.getShieldCostumeConfig(cfgmgr);
            
            // update the shield config
            shieldConfigCurrent = (shieldConfig != null && shieldCostumeConfig != null ? shieldCostumeConfig : shieldConfig);
            // The costume config is used for the model and effects only when both configs are
            // present. With no shield config, shieldConfigCurrent is null whatever the costume, so
            // the model is cleared.
            updateShieldModel();
            
            if (shieldConfig == null) {
                if (!shieldRemoved) {
                    aZz.remove(277);
                    aZz.remove(284);
                }
                
            } else {
                registerAnimations(shieldModel, shieldAnimations);
                
                ((com.garrotia.tudey.a.b.a_2)getParentScope()).detachModel(shieldEffectModel);
                // The old shield effect model is detached from the parent scope before a new one
                // is built. The new one uses shieldConfigCurrent, which is non-null here because
                // shieldConfig is, and the current shieldEffectLevel.
                shieldEffectModel = new com.garrotia.opengl.model.Model(_ctx, getShieldEffectConfig());
                drawShieldAnimation.start();

                if (shieldRemoved) {
                    aZz.put(277, new ShieldAnimation("shield_hit"));
                    aZz.put(284, new ShieldAnimation("blend_shield"));
                }
            }
            
            // The bash state under key 287 follows the shield. It exists only while a shield
            // config exists and its bash attack resolves.
            AttackConfig.Original shba = (shieldConfig == null) ? null : getAttackOriginal(shieldConfig.bash);
            if (shba != null) {
                com.garrotia.tudey.a.b.a_2.a_3.a_4 state = createAttackAnimation(shba);
                aZz.put(287, state);
            } else {
                aZz.remove(287);
            }
        } else if (shieldConfig != null) {
            // update the shield health, signalling when it becomes ready again
            int health = knightActor.computeShieldHealth(shieldConfig, _view.On());
            // The ready particle plays on the update where health rises from zero to a positive
            // value. _shieldHealth starts at 1, so a new sprite plays it only after health has
            // first been seen at zero.
            if (health > 0 && _shieldHealth == 0) {
                ((com.garrotia.tudey.a.b.a_2)getParentScope()).t(
                    new ConfigReference<>("particle/shield/ready.dat"));
            }
            _shieldHealth = health;
        }
        
        // statusHandler.update takes the current conditions and reports the kind of change. A
        // negative change plays statusHitTransient, unless a hit transient already played in this
        // update or none is configured.
        StatusConditionConfig.StatusChange newStatus = statusHandler.update(dungeoneer.getConditions());
        if (newStatus == StatusConditionConfig.StatusChange.NEGATIVE &&
            !wasHit && config.statusHitTransient != null) {
            ((com.garrotia.tudey.a.b.a_2)getParentScope()).u(config.statusHitTransient);
        }
        
        // Visibility follows ActorLogic.isLaserSightVisible only while the model is in a scene.
        // updateLaserSight decides whether it is attached.
        if (laserSightModel != null && laserSightModel.getScene() != null) {
            laserSightModel.setVisible(((ActorLogic)
                ((com.garrotia.tudey.a.b.a_2)getParentScope())
                    .OH()).isLaserSightVisible());
        }
    }
    
    @Override
    public void dispose ()
    {
        // The heat expel model gets its delayed shutdown before the sprite goes away.
        // Unregistering mirrors the registration in createModels, and the IllegalArgumentException
        // is swallowed for a sprite that was never registered.
        clearHeatExpel();
        if (OP() && _ctx instanceof ProjectXContext) {
            try {
                ((ProjectXContext)_ctx).getEventBus().unregister(this);
            } catch (IllegalArgumentException iae) {
                // not registered
            }
        }
        super.dispose();
        // The party object is looked up again here, so removal reaches whichever object the party
        // service holds at dispose time.
        PartyObject party = getPartyObject(PartyObject.class);
        if (party != null) {
            party.removeDamageListener(this);
        }
    }
    
    @Override // documentation inherited
    public boolean canTarget (Actor target)
    {
        // A target must pass the base check and, if it is a dungeoneer, its status must not be
        // untargetable.
        return (super.canTarget(target) && !(target instanceof Dungeoneer &&
            ((Dungeoneer)target).getStatus().isUntargetable()));
    }
    
    // documentation inherited from interface DamageListener
    public final void handleDamageEvent (PartyObject.DamageEvent event)
    {
        // Only "damage" events aimed at this sprite's actor are shown. Events for other actors or
        // with other names return at once.
        if (event.getTargetId() != _actor.getId() ||
            !"damage".equals(event.getName())) {
            
            return;
        }
        // Each of the four damage types has a 5-bit field starting at bit 5*ii, all of which is
        // read, so each per-type number shows 0 to 31; the total sits from bit 20
        // up. For example, 3 in type 0 and 2 in type 1 with a total of 5 packs as 3 | (2 << 5) |
        // (5 << 20).
        int packedDamage = event.getPackedDamage();
        // A packed value of zero holds no per-type amount and no total, so nothing is shown, not
        // even the flash.
        if (packedDamage == 0) {
            return;
        }
        for (int ii = 0; ii < 4; ii++) {
            // Each non-zero type spawns its own damage-number particle in the parent scope. The
            // particle carries the amount and the type taken from DamageSummary.DamageType.VALUES
            // at the same index. Example: 7 | (1 << 15) | (8 << 20) shows 7 for type 0 and 1 for
            // type 3.
            int amount = (packedDamage >> (5 * ii)) & 0x1F;
            if (amount > 0) {
                ((com.garrotia.tudey.a.b.a_2)getParentScope()).c(
                    new ConfigReference<ModelConfig>(
                        "particle/fx_damagenumber-pc.dat", "number", amount,
                         "type", DamageSummary.DamageType.VALUES.get(ii).type), false);
            }
        }
        
        // show the total damage as well when enabled
        if (BroadcastChannels.isDetailEnabled()) {
            // The shift keeps every bit from 20 up, so the total is not limited to five bits. For
            // 7 | (1 << 15) | (8 << 20) it yields 8, sent as a string.
            int totalDamage = packedDamage >> 20;
            ((com.garrotia.tudey.a.b.a_2)getParentScope()).c(
                new ConfigReference<ModelConfig>(
                    "particle/fx_damagenumber-pc-detail.dat", "number",
                    String.valueOf(totalDamage)), false);
        }
        
        MonsterSprite.flashColor(_view, _colorState, Color4f.RED, getTint(),
            event.getTime() - _view.Ok(), 150L);
    }
    
    /**
     * Removes the heat expel model if present.
     */
    public final void clearHeatExpel ()
    {
        // The field is cleared before scheduling, so a second call or recoverHeat finds nothing,
        // while the local copy keeps the model for the timer. The model first switches to its
        // "Shutdown" state. Its config is then cleared on the application run queue after the
        // 3000L delay given to schedule.
        if (heatExpelModel != null) {
            final com.garrotia.opengl.model.Model heatExpel = heatExpelModel;
            heatExpelModel = null;
            heatExpel.setConfig(
                    new ConfigReference<ModelConfig>("particle/heat/fx_heatexpel.dat",
                                                     "State", "Shutdown"));
            new com.samskivert.util.E(_ctx.getApp().getRunQueue()) {
                @Override
                public final void expired () {
                    heatExpel.clearConfig();
                }
            }.schedule(3000L);
        }
    }

    /**
     * Returns the sprite's target scope.
     */
    public final com.garrotia.tudey.a.b.a_2 getTargetScope ()
    {
        return targetScope;
    }

    /**
     * Returns the sprite's shield health.
     */
    public final int getShieldHealth ()
    {
        // Holds the health stored by the last updateFromActor that did not reload the shield.
        // Reloads leave it unchanged.
        return _shieldHealth;
    }

    /**
     * Returns a reference to the shield config.
     */
    public final ItemConfig.Shield getShieldConfig ()
    {
        return shieldConfig;
    }

    /**
     * An animation state that drives the shield effect and action.
     */
    public final class ShieldAnimation extends com.garrotia.tudey.a.b.a_2.a_3.a_4
    {

        /**
         * The model name selects the animation. owner holds the enclosing sprite used by the
         * overrides below.
         */
        public ShieldAnimation (String model)
        {
            super(model);
            owner = DungeoneerSprite.this;
        }

        @Override // documentation inherited
        public final void a (com.garrotia.tudey.a.b.a_2.a_3.a_4 previous)
        {
            // Entering a shield state runs updateShieldAction at once. The effect model is reset
            // and added to the actor sprite only when the previous state was not a shield state,
            // so moving between shield states keeps the effect playing. It is added only while
            // _model is in a scene.
            super.a(previous);
            owner.updateShieldAction();
            
            if (owner.shieldEffectModel != null && !(previous instanceof ShieldAnimation)) {
                owner.shieldEffectModel.reset();
                if (owner._model.getScene() != null) {
                    owner.getActorSprite().a(owner.shieldEffectModel, true);
                }
            }
            
            // set the action time
            if (owner.shieldConfig.action != null) {
                owner.shieldActionTime = owner._view.On() + owner.shieldConfig.actionDelay;
            }
        }

        @Override // documentation inherited
        public final void update ()
        {
            super.update();
            owner.updateShieldAction();
        }

        @Override // documentation inherited
        public final void b (com.garrotia.tudey.a.b.a_2.a_3.a_4 next)
        {
            // Leaving runs one last updateShieldAction, which can still fire a due action, then
            // cancels any pending one by resetting the time to Integer.MAX_VALUE. The effect model
            // is removed only when the next state is not a shield state.
            super.b(next);
            owner.updateShieldAction();
            owner.shieldActionTime = Integer.MAX_VALUE;
            if (!(next instanceof ShieldAnimation)) {
                owner.getActorSprite().d(owner.shieldEffectModel);
            }
        }

        /** The owning sprite. */
        private DungeoneerSprite owner;
    }

    /**
     * A fire action along with its delay.
     */
    public static final class TimedFireAction
    {
        /** The delay from the start of the attack to fire. */
        public final int delay;

        /** The action to fire. */
        public final ActionConfig.a_2 action;

        /**
         * delay counts from the fire start time computed inside the attack state. It has already
         * been divided by the attack's fire speed times the attack speed.
         */
        public TimedFireAction (int delay, ActionConfig.a_2 action)
        {
            this.delay = delay;
            this.action = action;
        }
    }

    @Override // documentation inherited
    protected void createModels (TudeyContext ctx, Scope scope)
    {
        super.createModels(ctx, scope);
        // Both models take this sprite as parent scope. applyConfig attaches them to bones.
        weaponModel = new com.garrotia.opengl.model.Model(ctx);
        weaponModel.setParentScope(this);
        shieldModel = new com.garrotia.opengl.model.Model(ctx);
        shieldModel.setParentScope(this);

        // create the charge models
        chargeModels = new com.garrotia.opengl.model.Model[chargeLevels.length];
        // There is one charge model per chargeLevels entry, each given its level as the "Length"
        // parameter, so chargeModels[i] corresponds to chargeLevels[i].
        for (int i = 0; i < chargeLevels.length; i++) {
            chargeModels[i] = new com.garrotia.opengl.model.Model(ctx, "model/scripted/charge_and_sound.dat", 
                                                                "Length", Integer.toString(chargeLevels[i]));
        }
        // chargeCompleteModel takes no "Length" parameter.
        chargeCompleteModel = new com.garrotia.opengl.model.Model(ctx, "model/scripted/charge_complete_and_sound.dat");

        // Heat and laser sight models exist only when OP() is true; otherwise laserSightModel
        // stays null, which updateLaserSight and updateFromActor check. Registering on the event
        // bus here is what lets rereadPrefs receive preference events.
        if (OP()) {
            heatModel = new com.garrotia.opengl.model.Model(ctx);
            laserSightModel = new com.garrotia.opengl.model.Model(ctx);
            if (_ctx instanceof ProjectXContext) {
                ((ProjectXContext)_ctx).getEventBus().register(this);
            }
            updateLaserSight();
        }
        shockModel = new com.garrotia.opengl.model.Model(ctx, "particle/debuff_shock.dat");
    }

    @Override // documentation inherited
    protected final void addAnimationStates ()
    {
        // One toss instance serves keys 270 and 271 and is handed to the hold state. That hold
        // instance, under 269, is handed to the lift state under 268. Several keys therefore share
        // state objects rather than holding separate copies.
        final HClosure7 toss = new HClosure7(this, "throw");
        final HClosure8 hold = new HClosure8(this, new String[]{"hold"}, toss);
        aZz.put(270, toss);
        aZz.put(271, toss);
        aZz.put(268, new HClosure9(this, new String[]{"lift"}, hold));
        aZz.put(269, hold);
    }

    @Override // documentation inherited
    protected final com.garrotia.opengl.model.a_2 getAnimationModel ()
    {
        // While a weapon with a ready animation is loaded, that animation replaces the base
        // class's.
        return (weaponAnimation == null) ? super.getAnimationModel() : weaponAnimation;
    }

    @Override // documentation inherited
    protected final boolean isHovering ()
    {
        // When _view.Of().NY() is positive, the sprite's own _hover flag decides. Otherwise the
        // base rule applies.
        return _view.Of().NY() > 0 ?
            _hover : super.isHovering();
    }

    @Override // documentation inherited
    protected final com.garrotia.tudey.a.b.a_2.a_3.a_4 createAnimation (String... models)
    {
        // States built here call beginShieldBlock in a and endShieldBlock in b. Through
        // isNotBlocking, this hides the weapon for as long as the state lasts.
        return new com.garrotia.tudey.a.b.a_2.a_3.a_4(models) {
            @Override
            public final void a (com.garrotia.tudey.a.b.a_2.a_3.a_4 previous) {
                super.a(previous);
                beginShieldBlock();
            }

            @Override
            public final void b (com.garrotia.tudey.a.b.a_2.a_3.a_4 next) {
                super.b(next);
                endShieldBlock();
            }
        };
    }

    @Override // documentation inherited
    protected final com.garrotia.tudey.a.b.a_2.a_3.a_4 createConfigAnimation (ConfigReference<AnimationConfig> animation)
    {
        // Same shield raising and lowering as createAnimation, for states built from an animation
        // config reference.
        return new com.garrotia.tudey.a.b.a_2.a_3.a_4(animation) {
            @Override
            public final void a (com.garrotia.tudey.a.b.a_2.a_3.a_4 previous) {
                super.a(previous);
                beginShieldBlock();
            }

            @Override
            public final void b (com.garrotia.tudey.a.b.a_2.a_3.a_4 next) {
                super.b(next);
                endShieldBlock();
            }
        };
    }

    /**
     * Updates the shield model.
     */
    protected void updateShieldModel ()
    {
        // The costume-aware config is used with the current colour. A null config clears the
        // model.
        if (shieldConfigCurrent == null) {
            shieldModel.setConfig((ConfigReference<ModelConfig>)null);
        } else {
            shieldModel.setConfig(shieldConfigCurrent.getModel(getColor()));
        }
    }
    
    /**
     * Creates an animation state for the supplied attack.
     */
    private com.garrotia.tudey.a.b.a_2.a_3.a_4 createAttackAnimation (AttackConfig.Original att)
    {
        // Start, fire and end animations are created from _model in that order. Each is sped up by
        // its own speed times _attackSpeed, and missing parts are skipped. Example: fireSpeed 1.5
        // with _attackSpeed 2 plays the fire animation at 3.
        if (att == null) {
            return null;
        }
        
        List<com.garrotia.opengl.model.a_2> models = Lists.newArrayList();
        com.garrotia.opengl.model.a_2 startAnim = (att.start == null) ? null : _model.createAnimation(att.start);
        if (startAnim != null) {
            startAnim.setSpeed(att.startSpeed * _attackSpeed);
            models.add(startAnim);
        }
        com.garrotia.opengl.model.a_2 fireAnim = (att.fire == null) ? null : _model.createAnimation(att.fire);
        if (fireAnim != null) {
            fireAnim.setSpeed(att.fireSpeed * _attackSpeed);
            models.add(fireAnim);
        }
        com.garrotia.opengl.model.a_2 endAnim = (att.end == null) ? null : _model.createAnimation(att.end);
        if (endAnim != null) {
            endAnim.setSpeed(att.endSpeed * _attackSpeed);
            models.add(endAnim);
        }
        final com.garrotia.opengl.model.a_2[] anims =
            models.toArray(new com.garrotia.opengl.model.a_2[models.size()]);

        // without fire actions to dispatch for this actor, return a simple state
        if (!_view.Of().bF(_actor.getId())) {
            return new com.garrotia.tudey.a.b.a_2.a_3.a_4(anims);
        }
        
        // otherwise, determine the required fire actions
        List<TimedFireAction> fireActions = Lists.newArrayList();
        ConfigManager cfgmgr = _ctx.getConfigManager();
        // Each fire reference is resolved through the config manager. A reference is dropped if it
        // does not resolve, is not an ActionConfig.a_2, or fails EJ(). The kept delay is divided
        // by the same fire speed as the animation and truncated to int: a delay of 400 with
        // fireSpeed 1 and _attackSpeed 2 becomes 200.
        for (FireActionConfig.FireActionReference action : att.fireRefs) {
            FireActionConfig unresolved = cfgmgr.a(FireActionConfig.class, action.ref);
            FireActionConfig.Original resolved =
                (unresolved == null) ? null : unresolved.resolve(cfgmgr);
            if (resolved == null ||
                !(resolved.action instanceof ActionConfig.a_2)) {
                continue;
            }
            ActionConfig.a_2 config = (ActionConfig.a_2)resolved.action;
            if (!config.EJ()) {
                continue;
            }
            TimedFireAction tfa = new TimedFireAction(
                (int)(resolved.delay / (att.fireSpeed * _attackSpeed)), config);
            fireActions.add(tfa);
        }
        if (fireActions.isEmpty()) {
            return new com.garrotia.tudey.a.b.a_2.a_3.a_4(anims);
        }
        final TimedFireAction[] actions = fireActions.toArray(new TimedFireAction[fireActions.size()]);
        // fireDelay and the scaled delays are captured now with the current _attackSpeed.
        // updateFromActor rebuilds the weapon states when the speed changes.
        final int fireDelay = att.getFireDelay(_attackSpeed);
        
        // build a proxy that checks for actions and dispatches them at the proper time
        return new com.garrotia.tudey.a.b.a_2.a_3.a_4(anims) {
            @Override
            public final void a (com.garrotia.tudey.a.b.a_2.a_3.a_4 previous) {
                // Entering the state rewinds the action index, so every action can fire again on
                // each run.
                super.a(previous);
                _nextFireAction = 0;
            }
            
            @Override
            public final void update () {
                super.update();
                
                // dispatch any fire actions reached
                int startTime = ((Dungeoneer)DungeoneerSprite.this._actor).Pt() + fireDelay;
                int elapsed = DungeoneerSprite.this._view.On() - startTime;
                while (_nextFireAction < actions.length &&
                        elapsed >= actions[_nextFireAction].delay) {
                    
                    actions[_nextFireAction].action.a(DungeoneerSprite.this._view,
                        DungeoneerSprite.this.getActorSprite(), startTime +
                        actions[_nextFireAction].delay);
                    _nextFireAction++;
                }
            }
    
            private int _nextFireAction;
        };
    }
    
    /**
     * Returns a reference to the item's original attack configuration.
     */
    private AttackConfig.Original getAttackOriginal (ConfigReference<AttackConfig> aref)
    {
        // Callers treat a null result as an absent attack.
        return AttackConfig.getOriginal(_ctx.getConfigManager(), aref);
    }

    /**
     * Begins the shield block.
     */
    protected final void beginShieldBlock ()
    {
        // Raising the shield hides the weapon through isNotBlocking on the next update and stops
        // the hands-closed pose. With an away shield, it also moves the shield to
        // "bone_shield_away".
        shieldRaised = true;
        
        // stop the hands-closed animation
        if (handsClosedAnimation.isPlaying()) {
            handsClosedAnimation.stop();
        }
        if (hasAwayShield()) {
            _model.detach(shieldModel);
            _model.attach("bone_shield_away", shieldModel, false);
        }
    }

    /**
     * Ends the shield block.
     */
    protected final void endShieldBlock ()
    {
        // Lowering replays draw animations for what is equipped. The hands-closed pose and the
        // weapon draw need a weapon config. The shield draw needs an away shield and a shield
        // config.
        shieldRaised = false;
        
        if (weaponConfig != null) {
            // play the drawing animations
            if (!handsClosedAnimation.isPlaying()) {
                handsClosedAnimation.start();
            }
            drawWeaponAnimation.start();
        }
        if (hasAwayShield()) {
            _model.detach(shieldModel);
            _model.attach("bone_shield", shieldModel);
            if (shieldConfig != null) {
                drawShieldAnimation.start();
            }
        }
    }

    /**
     * Checks whether the shield is down, so the weapon should be shown.
     */
    protected boolean isNotBlocking ()
    {
        // Equivalent to !shieldRaised. The method is protected and non-final, so subclasses can
        // change the rule.
        if (!shieldRaised) {
            return true;
        }
        return false;
    }

    /**
     * Recovers from heat expulsion by removing the heat particles.
     */
    protected final void recoverHeat ()
    {
        // Unlike clearHeatExpel, the model is cleared at once. The recovered particles use the
        // heatAmount stored by startHeatExpel.
        if (heatExpelModel != null) {
            heatExpelModel.clearConfig();
            heatExpelModel = null;
            ((com.garrotia.tudey.a.b.a_2)getParentScope()).u(new ConfigReference<>
                ("particle/heat/fx_heatrecovered.dat", "Count", heatAmount));
        }
    }

    /**
     * Enters heat expulsion state by adding the heat particles.
     */
    protected final void startHeatExpel ()
    {
        // Heat particles appear only when OP() is true and a LevelPartyObject exists. The status
        // is found by this occupant's body oid, and nothing happens when it is missing or isSet(8)
        // is true. The count is the heat level times three, so level 2 gives 6. A level of 0
        // spawns nothing and leaves heatExpelModel as it was.
        if (!OP()) {
            return;
        }
        LevelPartyObject lpo = getPartyObject(LevelPartyObject.class);
        if (lpo == null) {
            return;
        }
        Status status = lpo.status.f(occupantInfo.bodyOid);
        if (status != null && !status.isSet(8)) {
            int heatLevel =
                PartyStatusView.heatLevel(lpo.heat.f(status.getBodyOid()).amount);
            heatAmount = heatLevel * 3;
            if (heatAmount > 0) {
                heatExpelModel = ((com.garrotia.tudey.a.b.a_2)getParentScope()).u(
                    new ConfigReference<>("particle/heat/fx_heatexpel.dat", "Count", heatAmount));
            }
        }
    }

    /**
     * Get the party object.
     */
    private <P extends PartyObject> P getPartyObject (Class<P> clazz)
    {
        // Returns null outside a ProjectXContext, and every caller here checks for that.
        return (_ctx instanceof ProjectXContext) ?
            ((ProjectXContext)_ctx).getPartyService().getObject(clazz) : null;
    }
    
    /**
     * Runs the shield action as appropriate.
     */
    protected final void updateShieldAction ()
    {
        // runs shield action
        if (shieldConfig == null) {
            return;
        }
        // The comparison is strict, so the action waits until the view time is past
        // shieldActionTime. The time is then reset to Integer.MAX_VALUE, so each scheduling fires
        // at most once.
        int now = _view.On();
        if (shieldConfig.action != null && shieldActionTime < now) {
            shieldActionTime = Integer.MAX_VALUE;
            ((com.garrotia.tudey.a.b.a_2)getParentScope()).t(shieldConfig.actionEffect);
        }
        if (shieldEffectModel == null) {
            return;
        }
        // updates visual shield strength
        Dungeoneer knightActor = (Dungeoneer)_actor;
        // The effect level is g.k of four times the health fraction. The effect config is swapped
        // only when the level changes, and reaching level 0 also plays the costume-aware break
        // effect. Example: level 3 makes getShieldEffectConfig set "Power" to "75".
        int lastLevel = shieldEffectLevel;
        shieldEffectLevel = com.garrotia.export.b_2.g.k((4f * knightActor.computeShieldHealth(shieldConfig, now)) /
            knightActor.getShieldMaxHealth());
        if (shieldEffectLevel != lastLevel) {
            shieldEffectModel.setConfig(getShieldEffectConfig());
            if (shieldEffectLevel == 0) {
                ((com.garrotia.tudey.a.b.a_2)getParentScope()).t(shieldConfigCurrent.breakEffect);
            }
        }
    }

    /**
     * Returns the reference to the shield effect model configuration.
     */
    protected ConfigReference<ModelConfig> getShieldEffectConfig ()
    {
        // The "Power" parameter on the reference from gV() is the effect level times 25. The
        // starting level of 4 gives "100".
        ConfigReference<ModelConfig> ref = shieldConfigCurrent.effect.gV();
        ref.gU().put("Power", Integer.toString(shieldEffectLevel * 25));
        return ref;
    }

    /**
     * Test if the shield should switch hands.
     */
    protected boolean hasAwayShield ()
    {
        return true;
    }

    /**
     * Blinks the model while the flag is set.
     */
    protected void updateBlink (Actor actor)
    {
        // While flag 64 is set on the actor, visibility flips with every 50 milliseconds of
        // wall-clock time. At 1000 ms the quotient is 20, even, so the model is visible; at 1050
        // it is 21, so the model is hidden. Once the flag clears, the model is always made
        // visible.
        if (actor.isSet(64)) {
            _model.setVisible((System.currentTimeMillis() / 50L & 1L) == 0L);
        } else {
            _model.setVisible(true);
        }
    }

    /**
     * Snaps the offset to the nearest switch with a matching snap tag, if any.
     */
    @Override
    protected final Vector2f findSnapTarget (Vector2f offset)
    {
        // Without a lift tag the offset is returned unchanged. Otherwise it is converted to world
        // space and the space is queried in a circle of radius 1.5 around it. Only switches not in
        // state 1 whose config snapTag equals _liftTag qualify.
        if (_liftTag == null) {
            return offset;
        }
        Vector2f top = ((Knight)_actor).toWorldOffset(offset);
        com.garrotia.tudey.c.b_2 space = _view.Oj();
        List<com.garrotia.tudey.space.SpaceElement> hits = Lists.newArrayList();
        space.a(new com.garrotia.tudey.shape.Circle(top, 1.5f), hits);
        Actor closest = null;
        // 2.25 is 1.5 squared, matching distanceSquared, so the whole query radius is accepted.
        // Because the test is <=, a later hit at equal distance replaces an earlier one.
        float mdist = 2.25f;
        for (com.garrotia.tudey.space.SpaceElement hit : hits) {

            Object underlying = hit.getUserObject();
            if (!(underlying instanceof com.garrotia.tudey.data.actor.a_2)) {
                continue;
            }
            Actor actor = ((com.garrotia.tudey.data.actor.a_2)underlying).OK();
            if (!(actor instanceof Switch) ||
                    ((Switch)actor).getState() == 1) {
                continue;
            }
            ActorConfig.Original config = actor.Pu();
            if (!(config instanceof DungeonActorConfig.Switch)) {
                continue;
            }
            DungeonActorConfig.Switch sconfig = (DungeonActorConfig.Switch)config;
            if (!sconfig.snapTag.equals(_liftTag)) {
                continue;
            }
            float dist = top.distanceSquared(actor.mH());
            if (dist <= mdist) {
                closest = actor;
                mdist = dist;
            }
        }
        // The chosen switch position is converted back into the actor's local offset.
        return (closest == null) ? offset : ((Knight)_actor).toLocalOffset(closest.mH());
    }

    @Override // documentation inherited
    protected final void updateTargetModel (Knight knight)
    {
        // update the target scope if it changed
        com.garrotia.tudey.a.b.a_2 tscope = null;
        // The target scope is looked up only while the knight is not lifted and _actionDesc is
        // null. Otherwise tscope stays null and the target model is taken down.
        if (!knight.isLifted() && _actionDesc == null) {
            tscope = _view.dV(((Dungeoneer)knight).getTarget());
        }
        if (targetScope != tscope) {
            // The target model is detached from the old target scope or, when there was none and
            // hasAction is set, from _model. It is then attached to the new target scope with the
            // "Monster" variant.
            if (targetScope != null) {
                targetScope.detachModel(targetModel);
                
            } else if (hasAction) {
                _model.detach(targetModel);
                hasAction = false;
            }
            if ((targetScope = tscope) != null) {
                setTargetVariant("Monster");
                targetScope.a(targetModel, 1f);
            }
        }
        
        super.updateTargetModel(knight);
    }
    
    @Override
    protected final void updateSprite ()
    {
        // A new sprite is stored only when BattleSprite.isSame reports a difference. The laser
        // sight is then refreshed, since whether it shows depends on _sprite.
        BattleSprite sprite = ((Dungeoneer)_actor).getSprite();
        if (BattleSprite.isSame(sprite, _sprite)) {
            return;
        }
        _sprite = sprite;
        updateLaserSight();
    }
    
    @Override // documentation inherited
    protected final int getOccupantColor (ProjectXOccupantInfo info)
    {
        // The occupant's own colour is used as is.
        return info.color;
    }

    @Override // documentation inherited
    protected final void findSprite ()
    {
        // The sprite actor's scope is found by id in the view. A missing scope returns quietly,
        // while a scope without a BattleSpriteView logs a warning.
        int spriteId = ((Dungeoneer)_actor).getSpriteId();
        com.garrotia.tudey.a.b.a_2 scope = _view.dV(spriteId);
        if (scope == null) {
            return;
        }
        BattleSpriteView sview = Lifecycle$1.a(
            scope.OJ(), BattleSpriteView.class);
        if (sview != null) {
            sview.attach(this);
        } else {
            DungeonLog.log.warning("Where's my sprite sprite?",
                "id", spriteId, "asprite", scope);
        }
    }
    
    @Override // documentation inherited
    protected void updateOccupantInfo (ProjectXOccupantInfo info)
    {
        // The laser sight is refreshed after the base update, since its config is set with
        // getColor().
        super.updateOccupantInfo(info);
        updateLaserSight();
    }
    
    /**
     * Updates the laser sight according to user preferences and active sprite.
     */
    private void updateLaserSight ()
    {
        if (laserSightModel == null) {
            return;
        }
        // Showing needs DungeonCodes.SHOW_LASER_SIGHT, the aim-effect preference, and either a
        // battle sprite or an auto-targeted weapon. Because && binds tighter than ||, the weapon
        // null check and auto-target test form one alternative. The model is attached to "%ROOT%"
        // or detached only when that differs from its current scene state, but its config and
        // colour are reapplied on every call.
        final boolean show = DungeonCodes.SHOW_LASER_SIGHT && ProjectXPrefs.getAimEffect() &&
            (_sprite != null || weaponConfig != null && weaponConfig.isAutoTargeted());
        if (show != (laserSightModel.getScene() != null)) {
            if (show) {
                _model.attach("%ROOT%", laserSightModel, false);
            } else { 
                _model.detach(laserSightModel);
            }
        }
        laserSightModel.setConfig("particle/mesh/laser_sight/model_lasersight.dat", 
            "Colorization", getColor());
    }

    /** The current weapon. */
    private LevelItem _weapon;

    /** The current weapon config. */
    private ItemConfig.Weapon weaponConfig;

    /** The current shield and shield costume. */
    private String _shield;
    /**
     * _shield and _shieldCostume hold the last names seen; updateFromActor compares them with the
     * actor's to decide on a shield reload.
     */
    private String _shieldCostume;

    /** The current shield config. */
    protected ItemConfig.Shield shieldConfig;

    /** The shield config used for the model and effects (the costume, if any). */
    private ItemConfig.Shield shieldConfigCurrent;

    /** The weapon model. */
    private com.garrotia.opengl.model.Model weaponModel;

    /** The shield model. */
    protected com.garrotia.opengl.model.Model shieldModel;

    /** The shield effect model. */
    protected com.garrotia.opengl.model.Model shieldEffectModel;

    /** The shield effect level. */
    private int shieldEffectLevel = 4;

    /** The shield's health. */
    private int _shieldHealth = 1;

    /** The laser sight model. */
    private com.garrotia.opengl.model.Model laserSightModel;

    /** The charge particle models. */
    protected com.garrotia.opengl.model.Model[] chargeModels;
    /**
     * Created alongside chargeModels in createModels.
     */
    protected com.garrotia.opengl.model.Model chargeCompleteModel;

    /** The heat model. */
    protected com.garrotia.opengl.model.Model heatModel;

    /** The shock model. */
    protected com.garrotia.opengl.model.Model shockModel;

    /** The heat expel model. */
    private com.garrotia.opengl.model.Model heatExpelModel;

    /** Amount of heat to expel */
    private int heatAmount;

    /** The current weapon animation. */
    private com.garrotia.opengl.model.a_2 weaponAnimation;

    /** Draw weapon animation. */
    private com.garrotia.opengl.model.a_2 drawWeaponAnimation;

    /** Draw shield animation. */
    private com.garrotia.opengl.model.a_2 drawShieldAnimation;

    /** Hands closed animation. */
    private com.garrotia.opengl.model.a_2 handsClosedAnimation;

    /** The time when we last were hit. */
    private int lastHitTime;

    /** The time when the shield action should be run. */
    protected int shieldActionTime = Integer.MAX_VALUE;

    /** The scope of our target, if any. */
    private com.garrotia.tudey.a.b.a_2 targetScope;

    /** The speed of the current attack. */
    private float _attackSpeed = 1.0f;
    
    /** The actor's Pt() value recorded along with the attack speed. */
    private int attackSpeedTime;

    /** The color last applied to the weapon and shield models. */
    private int lastSpeedLevel;
    
    /** Tracks if we have shield up. */
    private boolean shieldRaised;

    /** The shield animations. */
    private Set<com.garrotia.opengl.model.a_2> shieldAnimations = Sets.newIdentityHashSet();

    /** The weapon animations. */
    private Set<com.garrotia.opengl.model.a_2> weaponAnimations = Sets.newIdentityHashSet();
    
    /**
     * Built in the constructor and given the actor's conditions on each updateFromActor.
     */
    private ShieldSpriteUtil.StatusHandler statusHandler;
    /**
     * Charge thresholds, compared with the charge time divided by 1000 and passed as "Length" to
     * each charge model. They are kept ascending, so the first match in updateFromActor is the
     * smallest level at or above the charge.
     */
    private static int[] chargeLevels = new int[] {
        2, 3, 5 };
}
