/*
 * Draws a dungeon party member, adding weapon and shield models, charge, shock, targeting and heat
 * effects, and floating damage numbers to the inherited knight sprite. The constructor builds the
 * effect models, setConfig attaches the gear to body bones and registers activities keyed by
 * Dungeoneer activity ids, and each update call then rebuilds the attack and defense activities
 * from the actor's current weapon and shield. Gear is stowed and re-equipped from the start and
 * stop hooks of lift, hold, throw, drop and use activities. Damage events from the party object
 * show per-type damage numbers and a red flash, death and resurrection drive the heat particle
 * effect, and dispose shuts down the heat effect and removes the party listener.
 */
package com.garrotia.projectx.dungeon.client.sprite;

import com.google.common.base.CaseFormat;
import com.google.common.collect.Lists;
import com.samskivert.util.Interval;
import com.samskivert.util.ObjectUtil;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Transform3D;
import com.garrotia.opengl.model.Animation;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.projectx.client.sprite.KnightSprite;
import com.garrotia.projectx.dungeon.client.HealthPanel;
import com.garrotia.projectx.dungeon.config.AttackConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.config.FireActionConfig;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.data.Heat;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.ItemPropertyConfig;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.client.sprite.ActorSprite.Acting;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

import java.util.List;

/**
 * A dungeoneer sprite.
 */
public class DungeoneerSprite extends KnightSprite
    implements PartyObject.DamageListener
{
    /** The draw weapon animation. */
    public static final String DRAW_WEAPON = "draw_weapon";

    /** The draw shield animation. */
    public static final String DRAW_SHIELD = "draw_shield";

    /** The two-handed hold pose. */
    public static final String HANDS_CLOSED = "hands_closed";

    /**
     * Creates a new sprite.
     */
    public DungeoneerSprite (TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.Dungeoneer config)
    {
        // The parent scope must be an ActorSprite, because later lines cast it without a check and
        // would throw ClassCastException otherwise.
        super(ctx, parentScope);
        // The gear models exist before setConfig runs, because the overridden setConfig attaches
        // them to the body model's weapon and shield bones.
        _weaponModel = new Model(ctx);
        _weaponModel.setParentScope(this);
        _shieldModel = new Model(ctx);
        _shieldModel.setParentScope(this);
        // One charge model is built for each entry of CHARGE_LENGTHS, passing that entry's seconds
        // as the "Length" argument. The HOLD_CHARGE activity in updateWeapon later picks one of
        // them by index.
        _chargeEffect = new Model[CHARGE_LENGTHS.length];
        for (int ii = 0; ii < CHARGE_LENGTHS.length; ii++) {
            _chargeEffect[ii] = new Model(ctx, "model/scripted/charge_and_sound.dat",
                "Length", Integer.toString(CHARGE_LENGTHS[ii]));
        }
        _chargeReadyEffect = new Model(ctx, "model/scripted/charge_complete_and_sound.dat");
        _shockEffect = new Model(ctx, "particle/debuff_shock.dat");

        // When the parent sprite has no advancer, _targetingEffect stays null, and update then
        // skips the whole targeting block.
        if (((ActorSprite)parentScope).getAdvancer() != null) {
            // only locally advanced sprites show their target
            _targetingEffect = new Model(ctx, "particle/ambient_stickytarget.dat");
        }

        // This runs after the effect models are created, since the SHOCKED activity it registers
        // attaches _shockEffect and setConfig attaches both gear models.
        setConfig(config);

        _statusDelegate = new StatusConditionSprite.Delegate((ActorSprite)parentScope, ctx, _view);

        // This registers for damage events only when a party object is available, and dispose
        // removes the listener again.
        addPartyListener();
    }

    @Override // documentation inherited
    public void setConfig (ActorSpriteConfig config)
    {
        // The inherited setConfig runs first, and the bone attachments and animation lookups below
        // use _model as it stands afterwards.
        super.setConfig(config);

        // attach the weapon/shield models to the model
        _model.attach("bone_weapon_r", _weaponModel);
        _model.attach("bone_shield", _shieldModel);

        // load up the animations
        _drawWeapon = _model.getAnimation(DRAW_WEAPON);
        // _drawShield and _handsClosed are later started and stopped without null checks in
        // updateShield, storeGear and equipGear, so the body model must provide these animations.
        _drawShield = _model.getAnimation(DRAW_SHIELD);
        _handsClosed = _model.getAnimation(HANDS_CLOSED);

        // load up the hit activity
        _activities.put(Dungeoneer.HURT_SOFT, new Acting.Activity("hurt_soft"));
        // Each key is a Dungeoneer activity id, and the string names the animation that activity
        // plays.
        _activities.put(Dungeoneer.HURT_HARD, new Acting.Activity("hurt_hard"));
        _activities.put(Dungeoneer.HURT_RECOVER, new Acting.Activity("hurt_recover"));
        // The shock particles are attached at the model root when the activity starts and detached
        // when it stops, so they last exactly as long as the shocked state.
        _activities.put(Dungeoneer.SHOCKED, new Acting.Activity("shocked") {
            public void start (Acting.Activity previous) {
                super.start(previous);
                _model.attach("%ROOT%", _shockEffect, false);
            }
            public void stop (Acting.Activity next) {
                super.stop(next);
                _model.detach(_shockEffect);
            }
        });

        // load up death activities
        _activities.put(Dungeoneer.DYING, new Acting.Activity("death"));
        // Entering the dead state calls justDied, which may spawn heat particles sized by the
        // member's heat.
        _activities.put(Dungeoneer.DEAD, new Acting.Activity("dead") {
            public void start (Acting.Activity previous) {
                super.start(previous);
                justDied();
            }
        });
        // Resurrection reuses the hurt_recover animation, then swaps any heat expel effect for the
        // recovered effect through wasResurrected.
        _activities.put(Dungeoneer.RESURRECT, new Acting.Activity("hurt_recover") {
            public void start (Acting.Activity previous) {
                super.start(previous);
                wasResurrected();
            }
        });

        // load up the item use activities
        _activities.put(Dungeoneer.TRANSIT, new Acting.Activity("idle"));
        // THROW and DROP share this one activity object, so the hold activity can recognise either
        // of them by identity; the gear comes back only when it stops.
        final Acting.Activity equipGearActivity = new Acting.Activity("throw") {
            public void stop (Acting.Activity next) {
                super.stop(next);
                equipGear();
            }
        };
        // Hold stows the gear on start. On stop it re-equips unless the next activity is throw or
        // drop, which re-equips on its own stop, so the gear stays stowed across hold then throw.
        final Acting.Activity holdActivity = new Acting.Activity("hold") {
            public void start (Acting.Activity previous) {
                super.start(previous);
                storeGear();
            }
            public void stop (Acting.Activity next) {
                super.stop(next);
                if (next != equipGearActivity) {
                    equipGear();
                }
            }
        };
        _activities.put(Dungeoneer.THROW, equipGearActivity);
        _activities.put(Dungeoneer.DROP, equipGearActivity);
        // Lift stows the gear and skips re-equipping when hold follows it. For the chain lift,
        // then hold, then throw, the gear therefore stays away until the throw stops.
        _activities.put(Dungeoneer.LIFT, new Acting.Activity("lift") {
            public void start (Acting.Activity previous) {
                super.start(previous);
                storeGear();
            }
            public void stop (Acting.Activity next) {
                super.stop(next);
                if (next != holdActivity) {
                    equipGear();
                }
            }
        });
        _activities.put(Dungeoneer.HOLD, holdActivity);

        // we'll install the weapon config and animations on updates
    }

    @Override // documentation inherited
    public boolean isClickable ()
    {
        // Dungeoneer sprites do not respond to clicks, whatever the inherited behaviour is.
        return false;
    }

    @Override // documentation inherited
    public void update (Actor actor)
    {
        super.update(actor);

        // determine whether we should be visible
        if (actor.isSet(Dungeoneer.INVULNERABLE)) {
            // The wall clock is divided into 50 ms steps, and the sprite is shown on even steps
            // and hidden on odd ones. For example, 1020 ms gives step 20 and the sprite is
            // visible, while 1070 ms gives step 21 and it is hidden.
            _model.setVisible((System.currentTimeMillis() / INVULNERABLE_FLASH & 1) == 0L);
        } else {
            _model.setVisible(true);
        }

        // The actor must be a Dungeoneer and the config a DungeonActorSpriteConfig.Dungeoneer, or
        // these casts throw.
        Dungeoneer dungeoneer = (Dungeoneer)actor;
        DungeonActorSpriteConfig.Dungeoneer dconfig =
            (DungeonActorSpriteConfig.Dungeoneer)_config;

        // check for hit update and apply anything that we need to.
        int lastHit = dungeoneer.getHitTime();
        // didHit records whether a hit transient was spawned in this update, so the status-hit
        // transient below is not also spawned for the same update.
        boolean didHit = false;
        // The hit transient spawns only when the actor's hit time moves past the last one
        // recorded. Because _lastHitStarted starts at 0, a hit time of 0 or less never spawns it.
        if (dconfig.hitTransient != null &&
                lastHit > _lastHitStarted && lastHit > _lastHitStarted) {
            // Recording the hit time makes each hit spawn its transient once, not on every later
            // update.
            _lastHitStarted = lastHit;
            didHit = true;
            ((ActorSprite)getParentScope()).spawnTransientModel(dconfig.hitTransient);
        }

        // update the targeting effect, if enabled
        if (_targetingEffect != null) {
            // The effect moves only when the target sprite changes: it is detached from the old
            // sprite first, then attached to the new one. When the target id has no sprite, the
            // effect is only detached.
            ActorSprite targetSprite = _view.getActorSprite(dungeoneer.getTarget());
            if (_targetSprite != targetSprite) {
                if (_targetSprite != null) {
                    _targetSprite.detachModel(_targetingEffect);
                }
                if ((_targetSprite = targetSprite) != null) {
                    _targetSprite.attachScaledModel(_targetingEffect, 1f);
                }
            }
        }

        // update lifted sprite if we have one
        int lift = dungeoneer.getLift();
        // A positive lift value is the id of a lifted actor. Each of that actor's models is placed
        // at the world transform of the right-hand weapon bone on every update, and its bounds are
        // refreshed after the transform is set.
        if (lift > 0) {
            ActorSprite liftSprite = _view.getActorSprite(lift);
            Transform3D transform = _model.getPointWorldTransform("bone_weapon_r");
            if (liftSprite != null && transform != null) {
                for (Model model : liftSprite.getModels()) {
                    model.getLocalTransform().set(transform);
                    model.updateBounds();
                }
            }
        }

        // update weapon and shield
        updateWeapon();
        updateShield();

        // Update status conditions
        if (_statusDelegate.updateStatuses(dungeoneer.getConditions()) ==
                StatusConditionConfig.StatusChange.NEGATIVE &&
            !didHit && dconfig.statusHitTransient != null) {
            ((ActorSprite)getParentScope()).spawnTransientModel(dconfig.statusHitTransient);
        }
    }

    /**
     * Returns the sprite of our current target, if any.
     */
    public com.garrotia.tudey.a.b.a_2 getTargetScope ()
    {
        // This returns null when targeting is disabled or no target sprite has been found, since
        // _targetSprite is assigned only in update's targeting block.
        return (com.garrotia.tudey.a.b.a_2)_targetSprite;
    }

    @Override
    public void dispose ()
    {
        // The heat effect is shut down before the inherited dispose runs, so its particles fade
        // out and its config is cleared later on the run queue.
        clearHeat();

        super.dispose();

        // The party object is looked up again here, so the listener is removed only if the context
        // still provides one.
        PartyObject partyobj = getPartyObject();
        if (partyobj != null) {
            partyobj.removeListener(this);
        }
    }

    public void clearHeat ()
    {
        // The heat model is switched to the expel config in its "Shutdown" state, and _heatEffect
        // is dropped at once, so later calls to clearHeat or wasResurrected no longer touch it.
        // Its config is cleared after HEAT_EXPEL_LENGTH, which is 3000 ms, on the app run queue.
        if (_heatEffect != null) {
            // Set the reference to "shutdown" to turn off the model particles
            _heatEffect.setConfig(new ConfigReference<ModelConfig>(
                    "particle/heat/fx_heatexpel.dat", "State", "Shutdown"));

            // Prepare to clear the reference after the particles are gone
            final Model heatModel = _heatEffect;
            // A final local copy keeps the model reachable for the interval after the field has
            // been set to null.
            _heatEffect = null;
            new Interval(_ctx.getApp().getRunQueue()) {
                @Override public void expired () {
                    heatModel.clearConfig();
                }
            }.schedule(HEAT_EXPEL_LENGTH);
        }
    }

    // from interface DamageListener
    public void damageReceived (PartyObject.DamageEvent event)
    {
        // Party damage events arrive for every member, so only those with this actor's id and the
        // name "damage" are shown here.
        if (event.getActorId() == _actor.getId() && "damage".equals(event.getName())) {
            // 0x1F keeps five bits, so each damage type can show at most 31 per event.
            int mask = 0x1F;
            int amount = event.getAmount();
            // An amount of zero shows no numbers and no red flash.
            if (amount != 0) {
                // pick apart the packed damage into its four components and display a float
                // damage indicator for each type of damage dealt
                for (int ii = 0; ii < 4; ii++) {
                    // Each damage type sits in its own 5-bit slot (bits 0-4, 5-9, 10-14, 15-19),
                    // and all 5 bits of each slot are read. For example, 7 | (3 << 5) displays 7
                    // of type 0 and 3 of type 1.
                    int typeAmount = (amount >> (ii * 5)) & mask;
                    if (typeAmount > 0) {
                        // The enum constant's name is converted to upper camel case and passed as
                        // the model's "type" argument; for example, a name like ICE_DAMAGE becomes
                        // IceDamage. Four slots are read, so DamageType needs at least four
                        // values.
                        String type = CaseFormat.UPPER_UNDERSCORE.to(
                            CaseFormat.UPPER_CAMEL, DamageSummary.DamageType.values()[ii].toString());
                        ((ActorSprite)getParentScope()).spawnTransientModel(new ConfigReference<ModelConfig>(
                            "particle/fx_damagenumber-pc.dat", "number", typeAmount, "type", type),
                            false);
                    }
                }
                // Display total damage as well on dev deployments
                if (DeploymentConfig.isDevDeployment()) {
                    // The total sits in the bits from 20 upward. For example, an amount of 7 | (3
                    // << 5) | (10 << 20) shows a total of 10.
                    int totAmount = amount >> 20;
                    ((ActorSprite)getParentScope()).spawnTransientModel(new ConfigReference<ModelConfig>(
                        "particle/fx_damagenumber-pc-detail.dat", "number", String.valueOf(totAmount)), false);
                }

                // flash red to indicate damage
                MonsterSprite.flash(_view, _colorState, Color4f.RED, _baseColor,
                    event.getTimestamp() - _view.getDelayedTime(), 150L);
            }
        }
    }

    @Override // documentation inherited
    protected Animation getIdle ()
    {
        // With no weapon, or a weapon config that sets no idle animation, the inherited idle
        // animation is used.
        return (_weaponIdle != null) ? _weaponIdle : super.getIdle();
    }

    @Override // documentation inherited
    protected boolean shouldShowLabel ()
    {
        // The label is shown only while the sprite is hovered.
        return _hover;
    }

    /** Used when instantiating use activities. */
    @Override
    protected Acting.Activity createUseActivity (String... anims)
    {
        // Item-use activities hide the gear for their whole duration, stowing it on start and
        // equipping it again on stop.
        return new Acting.Activity(anims) {
            @Override public void start (Acting.Activity previous) {
                super.start(previous);
                storeGear();
            }
            @Override public void stop (Acting.Activity next) {
                super.stop(next);
                equipGear();
            }
        };
    }

    /**
     * Updates the current weapon.
     */
    protected void updateWeapon ()
    {
        Dungeoneer dungeoneer = (Dungeoneer)_actor;
        LevelItem weapon = dungeoneer.getWeapon();
        // A weapon change is acted on only while the weapon model is visible. A change seen while
        // the gear is stowed returns early without being recorded, so the first update after
        // equipGear shows the model picks it up.
        boolean drawWeapon =
            !LevelItem.equals(_weapon, weapon) && _weaponModel.isVisible();
        // With no visible weapon change, the attack activities are rebuilt only when the actor
        // reports that its attack speed has changed from the recorded speed and start time.
        if (!drawWeapon && !dungeoneer.attackSpeedChanged(_attackSpeed, _attackSpeedStarted)) {
            return;
        }

        // update attack speed modifier and configuration
        _weapon = (weapon == null) ? null : weapon.clone();
        _weaponConfig = dungeoneer.getWeaponConfig();
        _attackSpeed = dungeoneer.getAttackSpeedModifier();
        _attackSpeedStarted = dungeoneer.getActivityStarted();

        // Without a weapon config, the weapon model, weapon idle animation and every attack
        // activity are cleared, and the two-handed pose is stopped.
        if (_weaponConfig == null) {
            _weaponModel.setConfig((ConfigReference<ModelConfig>)null);
            _weaponIdle = null;
            for (int ii = 0; ii < Dungeoneer.MAX_NORMAL_ATTACKS; ii++) {
                _activities.remove(Dungeoneer.FIRST_NORMAL_ATTACK + ii);
            }
            _activities.remove(Dungeoneer.INCOMPLETE_CHARGED_ATTACK);
            _activities.remove(Dungeoneer.CHARGED_ATTACK);
            _activities.remove(Dungeoneer.HOLD_CHARGE);
            _activities.remove(Dungeoneer.COOLDOWN_ATTACK);
            if (_handsClosed.isPlaying()) {
                _handsClosed.stop();
            }
        } else {
            _weaponModel.setConfig(_weaponConfig.model);
            _weaponIdle = _model.getAnimation(_weaponConfig.getIdle());

            // create activities from the attack configs
            ItemPropertyConfig.LevelItemProps props = (ItemPropertyConfig.LevelItemProps)
                _weaponConfig.getProps(_ctx.getConfigManager());
            // The level is one more than the item's getLevel result, and getValidAttack returns
            // null for any attack that is not valid at this level.
            int level = _weapon.getLevel(_weaponConfig.getLevelCount(
                _ctx.getConfigManager()), props) + 1;
            int attackIdx = 0;
            // Valid attacks are packed into consecutive ids starting at FIRST_NORMAL_ATTACK. For
            // example, attacks [A, B, C] where B is invalid put A in slot 0 and C in slot 1.
            for (int ii = 0; ii < _weaponConfig.attacks.length; ii++) {
                AttackConfig.Original original = getValidAttack(
                    _weaponConfig.attacks[ii].ref, level);
                if (original != null) {
                    _activities.put(Dungeoneer.FIRST_NORMAL_ATTACK + (attackIdx++), createActivity(original));
                }
            }
            // The remaining normal attack slots up to MAX_NORMAL_ATTACKS are set to null, so
            // activities left from a previous weapon are replaced.
            for (int ii = attackIdx; ii < Dungeoneer.MAX_NORMAL_ATTACKS; ii++) {
                _activities.put(Dungeoneer.FIRST_NORMAL_ATTACK + ii, null);
            }

            AttackConfig.Original cooldown = getValidAttack(_weaponConfig.cooldownAttack, level);
            if (cooldown != null) {
                _activities.put(Dungeoneer.COOLDOWN_ATTACK, createActivity(cooldown));
            } else {
                _activities.remove(Dungeoneer.COOLDOWN_ATTACK);
            }

            AttackConfig.Original charged = getValidAttack(_weaponConfig.chargedAttack, level);
            AttackConfig.Original incomplete =
                getValidAttack(_weaponConfig.incompleteChargedAttack, level);
            // The charged attack is registered only when both the charged and the incomplete
            // attacks are valid; otherwise all three charge activities are removed.
            if (charged != null && incomplete != null) {
                _activities.put(Dungeoneer.INCOMPLETE_CHARGED_ATTACK,
                    createActivity(incomplete));
                _activities.put(Dungeoneer.CHARGED_ATTACK, createActivity(charged));

                // map the charge time to a number of seconds we need to hold (2, 3, or 5)
                int chargeLength = dungeoneer.getChargeTime() / 1000;
                for (int ii = 0; ii < CHARGE_LENGTHS.length; ii++) {
                    if (chargeLength <= CHARGE_LENGTHS[ii] || ii == CHARGE_LENGTHS.length - 1) {
                        chargeLength = ii;
                        break;
                    }
                }
                // A final copy lets the anonymous activity below capture the chosen index.
                final int length = chargeLength;

                _activities.put(Dungeoneer.HOLD_CHARGE,
                    new Acting.Activity(_weaponConfig.getCharge()) {
                        @Override public void start (Acting.Activity previous) {
                            super.start(previous);
                            attachChargeModel(_chargeEffect[length]);
                        }

                        @Override public void stop (Acting.Activity next) {
                            super.stop(next);
                            _model.detach(_chargeModel);
                        }

                        @Override public void update () {
                            Dungeoneer dungeoneer = (Dungeoneer)_actor;
                            // While the time held is at most the charge time, the charging effect
                            // is shown. Once it exceeds the charge time, the effect is swapped
                            // once for the ready effect, and it is swapped back if the elapsed
                            // time drops below the charge time again.
                            if (_view.getAdvancedTime() - dungeoneer.getActivityStarted() >
                                    dungeoneer.getChargeTime()) { // charge complete - or duration
                                                                  // beyond max charge length
                                if (_chargeModel != _chargeReadyEffect) {
                                    _model.detach(_chargeModel);
                                    attachChargeModel(_chargeReadyEffect);
                                }

                            } else if (_chargeModel == _chargeReadyEffect) {
                                _model.detach(_chargeReadyEffect);
                                attachChargeModel(_chargeEffect[length]);
                            }
                        }

                        // The model is reset so that its effect replays from the start, and it is
                        // remembered in _chargeModel so that stop and update detach the one
                        // currently attached.
                        protected void attachChargeModel (Model model) {
                            _chargeModel = model;
                            _chargeModel.reset();
                            _model.attach("%ROOT%", _chargeModel, false);
                        }

                        protected Model _chargeModel;
                    });
            } else {
                _activities.remove(Dungeoneer.INCOMPLETE_CHARGED_ATTACK);
                _activities.remove(Dungeoneer.CHARGED_ATTACK);
                _activities.remove(Dungeoneer.HOLD_CHARGE);
            }
            // The weapon is equipped only after a visible weapon change, so the draw animations
            // start once every attack activity is in place.
            if (drawWeapon) {
                // update animations in case gear is visible; best to do it here, since all
                // activities properly set up
                equipGear();
            }
        }
    }

    /**
     * Updates the current shield.
     */
    @SuppressWarnings("unchecked")
    protected void updateShield ()
    {
        Dungeoneer dungeoneer = (Dungeoneer)_actor;
        ConfigReference<ItemConfig> shield = dungeoneer.getShield();
        // ObjectUtil.equals treats two null references as equal, so having no shield on
        // consecutive updates takes the else branch.
        if (!ObjectUtil.equals(_shield, shield)) {
            _shield = (shield == null) ? null : (ConfigReference<ItemConfig>)shield.clone();
            // wasNull marks whether the defense activities were already registered, so they are
            // added or removed only when the sprite moves between having a shield and having none.
            boolean wasNull = (_shieldConfig == null);
            _shieldConfig = dungeoneer.getShieldConfig(_ctx.getConfigManager());
            if (_shieldConfig == null) {
                _shieldModel.setConfig((ConfigReference<ModelConfig>)null);
                if (!wasNull) {
                    _activities.remove(Dungeoneer.HURT_DEFENSE);
                    _activities.remove(Dungeoneer.DEFENSE);
                }
            } else {
                _shieldModel.setConfig(_shieldConfig.model);
                // A fresh effect model is built for each new shield config, replacing the previous
                // one.
                _shieldEffect = new Model(_ctx, _shieldConfig.effect);
                // The draw-shield animation plays on every shield change, even while the gear is
                // stowed.
                _drawShield.start();
                if (wasNull) {
                    _activities.put(Dungeoneer.HURT_DEFENSE, new ShieldActivity(
                        "shield_hit"));
                    _activities.put(Dungeoneer.DEFENSE, new ShieldActivity(
                        "blend_shield"));
                }
            }

        } else if (_shieldConfig != null) {
            // While the shield is unchanged, its health is tracked, and the "ready" particles
            // spawn when health rises from 0 to a positive value.
            int shieldHealth = ((Dungeoneer)_actor).getCurrentShieldHealth(
                _shieldConfig, _view.getAdvancedTime());
            if (shieldHealth > 0 && _shieldHealth == 0)
                ((ActorSprite)getParentScope()).spawnAttachedTransientModel(new ConfigReference<ModelConfig>(
                    "particle/shield/ready.dat"));
            _shieldHealth = shieldHealth;
        }
    }

    /**
     * Creates an activity for an attack config.
     */
    protected Acting.Activity createActivity (AttackConfig.Original attack)
    {
        // A null attack gives a null activity, matching the slots that updateWeapon fills with
        // null.
        if (attack == null) {
            return null;
        }
        // The start, fire and end animations are each optional and are kept in that order. Each
        // plays at its configured speed times _attackSpeed; for example, a fireSpeed of 1.5 at an
        // attack speed of 1.2 gives 1.8.
        List<Animation> anims = Lists.newArrayList();
        Animation start = (attack.start == null) ? null :
            _model.createAnimation(attack.start);
        if (start != null) {
            start.setSpeed(attack.startSpeed * _attackSpeed);
            anims.add(start);
        }
        Animation fire = (attack.fire == null) ? null :
            _model.createAnimation(attack.fire);
        if (fire != null) {
            fire.setSpeed(attack.fireSpeed * _attackSpeed);
            anims.add(fire);
        }
        Animation end = (attack.end == null) ? null :
            _model.createAnimation(attack.end);
        if (end != null) {
            end.setSpeed(attack.endSpeed * _attackSpeed);
            anims.add(end);
        }

        final Animation[] array = anims.toArray(new Animation[anims.size()]);
        // Only the locally controlled actor gets pre-executed fire actions, and other actors get a
        // plain animation activity.
        if (!_view.getController().isControlledId(_actor.getId())) {
            return new Acting.Activity(array);
        }
        List<DelayedAction> actions = Lists.newArrayList();
        ConfigManager cfgmgr = _ctx.getConfigManager();
        // Only PreExecutable actions that ask to pre-execute are kept. Each action's delay is
        // divided by the fire speed, truncating toward zero; for example, 300 ms at fireSpeed 1
        // and attack speed 1.5 gives 200 ms.
        for (FireActionConfig.FireActionReference fireRef : attack.fireRefs) {
            FireActionConfig config = cfgmgr.getConfig(FireActionConfig.class, fireRef.ref);
            FireActionConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
            if (original != null && original.action instanceof ActionConfig.PreExecutable) {
                ActionConfig.PreExecutable preex = (ActionConfig.PreExecutable)original.action;
                if (preex.shouldPreExecute()) {
                     actions.add(new DelayedAction(
                        (int)(original.delay / (attack.fireSpeed * _attackSpeed)), preex));
                }
            }
        }
        // When no action qualifies, the plain activity avoids the per-update polling below.
        if (actions.isEmpty()) {
            return new Acting.Activity(array);
        }
        final DelayedAction[] dactions = actions.toArray(new DelayedAction[actions.size()]);
        // Action delays are measured from the landing time, which is the activity start plus
        // landTotal at the current attack speed.
        final int landTotal = attack.getLandTotal(_attackSpeed);
        return new Acting.Activity(array) {
            @Override public void start (Acting.Activity previous) {
                super.start(previous);
                // The index is reset on each start, so a restarted activity runs its actions
                // again.
                _didx = 0;
            }
            // Actions run in fireRefs order, each once, when their delay has passed since landing,
            // and the loop stops at the first action not yet due. For example, a start at 1000
            // with landTotal 400 lands at 1400, and at 1450 an action with a delay of 30 runs with
            // the timestamp 1430.
            @Override public void update () {
                super.update();
                int landed = ((Dungeoneer)_actor).getActivityStarted() + landTotal;
                int elapsed = _view.getAdvancedTime() - landed;
                while (_didx < dactions.length && elapsed >= dactions[_didx].delay) {
                    dactions[_didx].action.preExecute(
                        _view, (ActorSprite)getParentScope(), landed + dactions[_didx].delay);
                    _didx++;
                }
            }
            protected int _didx;
        };
    }

    /**
     * Returns a valid attack from the specified reference.
     */
    protected AttackConfig.Original getValidAttack (
            ConfigReference<AttackConfig> ref, int level)
    {
        // The lookup goes through the context's config manager using the given reference and
        // level.
        return AttackConfig.getValidAttack(_ctx.getConfigManager(), ref, level);
    }

    /**
     * Sheaths the weapon and shield.
     */
    protected void storeGear ()
    {
        // The weapon is hidden rather than detached, and the shield is detached before being
        // reattached to the stowed bone.
        _weaponModel.setVisible(false);
        if (_handsClosed.isPlaying()) {
            _handsClosed.stop();
        }
        _model.detach(_shieldModel);
        _model.attach("bone_shield_away", _shieldModel);
    }

    /**
     * Unsheaths the weapon and shield.
     */
    protected void equipGear ()
    {
        // The hands-closed pose and the draw-weapon animation start only with a weapon config, and
        // the draw-shield animation only with a shield config, while the shield model returns to
        // its bone in either case.
        _weaponModel.setVisible(true);
        if (_weaponConfig != null) {
            if (!_handsClosed.isPlaying()) {
                _handsClosed.start();
            }
            _drawWeapon.start();
        }
        _model.detach(_shieldModel);
        _model.attach("bone_shield", _shieldModel);
        if (_shieldConfig != null) {
            _drawShield.start();
        }
    }

    protected void wasResurrected ()
    {
        // This acts only when justDied left a heat effect. The expel config is cleared at once,
        // and the recovered effect with the same particle count is stored in _heatEffect, so
        // clearHeat later acts on it.
        if (_heatEffect != null) {
            _heatEffect.clearConfig();
            _heatEffect = ((ActorSprite)getParentScope()).spawnTransientModel(
                new ConfigReference<ModelConfig>(
                    "particle/heat/fx_heatrecovered.dat", "Count", _heatValue));
        }
    }

    protected void justDied ()
    {
        // Heat applies only within a LevelPartyObject. The member is found by username and its
        // heat by player oid, and the particle count is the heat value times 3.
        PartyObject partyobj = getPartyObject();
        if (partyobj instanceof LevelPartyObject) {
            PartyMember member = partyobj.getMember(_occupantInfo.username);
            if (member != null) {
                Heat heat = ((LevelPartyObject)partyobj).getHeat(member.playerOid);
                _heatValue = HealthPanel.getHeatValue(heat.amount) * 3;
                // With a count of zero or less, nothing spawns and _heatEffect keeps its previous
                // value.
                if (_heatValue > 0) {
                    // Create a reference to the "Count" = number of particles.
                    ConfigReference<ModelConfig> particle = new ConfigReference<ModelConfig>(
                        "particle/heat/fx_heatexpel.dat", "Count", _heatValue);

                    _heatEffect = ((ActorSprite)getParentScope()).spawnTransientModel(particle);
                }
            }
        }
    }

    /**
     * Listens for damage events on the {@link PartyObject}.
     */
    protected void addPartyListener ()
    {
        PartyObject partyobj = getPartyObject();
        if (partyobj != null) {
            partyobj.addListener(this, true);
        }
    }

    protected PartyObject getPartyObject ()
    {
        // Outside a ProjectXContext there is no party object, so no damage listener is added and
        // justDied does nothing.
        if (_ctx instanceof ProjectXContext) {
            return ((ProjectXContext)_ctx).getPartyDirector().getDObject();
        }
        return null;
    }

    /**
     * The shield activity, used for the hit and blend activities.
     */
    protected class ShieldActivity extends Acting.Activity
    {
        /**
         * Both HURT_DEFENSE and DEFENSE use this class, and it reacts to switches between them by
         * type, not by identity.
         */
        public ShieldActivity (String anim)
        {
            super(anim);
        }

        @Override
        public void start (Acting.Activity previous)
        {
            super.start(previous);
            updateShieldEffect();
            // The effect is reset and attached only when coming from a non-shield activity, so
            // switching between the two shield activities keeps it running.
            if (_shieldEffect != null && !(previous instanceof ShieldActivity)) {
                _shieldEffect.reset();
                ((ActorSprite)getParentScope()).attachModel(_shieldEffect);
            }
            // _shieldConfig is non-null here because these activities are registered only while a
            // shield config is present, and the defense action is scheduled actionDelay ms from
            // now.
            if (_shieldConfig.action != null) {
                _nextDefense = _view.getAdvancedTime() + _shieldConfig.actionDelay;
            }
        }

        @Override
        public void update ()
        {
            super.update();
            updateShieldEffect();
        }

        @Override
        public void stop (Acting.Activity next)
        {
            super.stop(next);
            updateShieldEffect();
            // Stopping cancels any defense action that has not yet fired.
            _nextDefense = Integer.MAX_VALUE;
            if (!(next instanceof ShieldActivity)) {
                ((ActorSprite)getParentScope()).detachModel(_shieldEffect);
            }
        }
    }

    /**
     * Updates the level of the shield effect and performs one-shot actions.
     */
    protected void updateShieldEffect ()
    {
        if (_shieldConfig == null) {
            return;
        }
        int timestamp = _view.getAdvancedTime();
        // The defense action fires once, when the advanced time passes _nextDefense, and the reset
        // to MAX_VALUE stops it from repeating.
        if (_shieldConfig.action != null && _nextDefense < timestamp) {
            _nextDefense = Integer.MAX_VALUE;
            ((ActorSprite)getParentScope()).spawnAttachedTransientModel(_shieldConfig.actionEffect);
        }
        if (_shieldEffect == null) {
            return;
        }
        Dungeoneer dungeoneer = (Dungeoneer)_actor;
        int shieldHealth = dungeoneer.getCurrentShieldHealth(_shieldConfig, timestamp);
        // Power is the shield health in quarters, rounded up. For example, 30 of 100 gives
        // ceil(1.2) = 2, which is sent as "Power" 50, and any positive health below a quarter
        // still gives 1.
        int power = FloatMath.iceil(4f * shieldHealth / dungeoneer.getShieldMaxHealth());
        // The effect config is rebuilt only when the power level changes, copying the shield's
        // effect reference and adding the Power argument, and reaching 0 also spawns the break
        // effect.
        if (power != _shieldPower) {
            _shieldPower = power;
            ConfigReference<ModelConfig> powerConfig = new ConfigReference<ModelConfig>();
            _shieldConfig.effect.copy(powerConfig);
            powerConfig.getArguments().put("Power", Integer.toString(power * 25));
            _shieldEffect.setConfig(powerConfig);
            if (power == 0) {
                ((ActorSprite)getParentScope()).spawnAttachedTransientModel(_shieldConfig.breakEffect);
            }
        }
    }

    /**
     * Tracks fire actions that can be executed in advance.
     */
    protected static class DelayedAction
    {
        /** The amount of time before the event. */
        public final int delay;

        /** The action to execute early. */
        public final ActionConfig.PreExecutable action;

        /**
         * Holds an action that can be run ahead of time and its delay in ms after landing, already
         * scaled by attack speed.
         */
        public DelayedAction (int delay, ActionConfig.PreExecutable action)
        {
            this.delay = delay;
            this.action = action;
        }
    }

    /** The current shield power (ranging from 0-4). */
    protected int _shieldPower = 4;

    /** The last known shield health (starts above zero so no "ready" effect spawns at first). */
    protected int _shieldHealth = 1;

    /** The current weapon. */
    protected LevelItem _weapon;

    /** The current weapon configuration. */
    protected ItemConfig.Weapon _weaponConfig;

    /** The current shield and configuration. */
    protected ConfigReference<ItemConfig> _shield;
    /**
     * Non-null exactly when the HURT_DEFENSE and DEFENSE activities are registered, which is what
     * lets ShieldActivity read it without a check.
     */
    protected ItemConfig.Shield _shieldConfig;

    /** The weapon and shield models. */
    protected Model _weaponModel, _shieldModel;

    /** The shield particle effect. */
    protected Model _shieldEffect;

    /** The charge up model effects. */
    protected Model[] _chargeEffect;

    /** The charge complete model effect. */
    protected Model _chargeReadyEffect;

    /** The "targeting" model, if enabled. */
    protected Model _targetingEffect;

    /** The shock effect, if applicable. */
    protected Model _shockEffect;

    /** The current heat expulsion effect. */
    protected Model _heatEffect;

    /** The heat number used as the particle count. */
    protected int _heatValue;

    /** The idle animation for the weapon (if any). */
    protected Animation _weaponIdle;

    /** The animations for drawing the weapon and shield. */
    protected Animation _drawWeapon, _drawShield;

    /** The animation for crossing the hands when carrying a two-handed weapon. */
    protected Animation _handsClosed;

    /** The time when we started a hit. */
    protected int _lastHitStarted;

    /** The time when we'll next execute the shield's defense action, if any. */
    protected int _nextDefense = Integer.MAX_VALUE;

    /** The sprite of our current target. */
    protected ActorSprite _targetSprite;

    /** The current attack speed and when it started. */
    protected float _attackSpeed = 1f;
    /**
     * The activity start time recorded with _attackSpeed; updateWeapon passes both to
     * attackSpeedChanged to decide whether to rebuild the attack activities.
     */
    protected int _attackSpeedStarted;

    /** The status conditions effect delegate. */
    protected StatusConditionSprite.Delegate _statusDelegate;

    /** The length of the invulnerability flash. */
    protected static final long INVULNERABLE_FLASH = 50L;

    /** The time intervals for charging. */
    protected static final int[] CHARGE_LENGTHS = new int[] { 2, 3, 5 };

    /** The delay before the heat expulsion model is cleared after shutdown. */
    protected static final long HEAT_EXPEL_LENGTH = 3000L;
}
