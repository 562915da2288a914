package com.garrotia.projectx.dungeon.client.dungeoneer;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.expr.p;
import com.garrotia.math.Transform3D;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.state.ColorState;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.dungeon.DungeonLog;
import com.garrotia.projectx.dungeon.client.ActorChatBubble;
import com.garrotia.projectx.dungeon.config.AttackConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.actor.Monster;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.a.k;
import com.garrotia.tudey.a.b.a_2;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.data.actor.Mobile;
import com.garrotia.tudey.util.TudeyContext;

import java.util.List;

/**
 * A frontend for monsters in the Dungeon.
 */
public class MonsterSprite extends a_2.a_3
    implements DungeonCodes, PartyObject.DamageListener
{
    /**
     * Shows the effects of a damage event: the hit particle, the damage number and the tint
     * flash.
     */
    public static void showDamage (PartyObject.DamageEvent event, k scene, a_2 parent,
                                   ColorState colorState)
    {
        // Only events named "damage" count as hits; any other name is shown as a heal, with a "+"
        // number, the "Heal" style, no hit particle and no tint.
        boolean showFlash = "damage".equals(event.getName());
        int damage = event.getDamage();

        if (showFlash) {
            // all damage gets a particle effect played
            parent.c(new ConfigReference<ModelConfig>(
                GETHIT_PARTICLE, "variant", event.getDamageType().variant()), false);
        }

        if (ProjectXPrefs.getShowDamage()) {
            a_2 source = scene.Eq();
            // Falls back to 0 when the scene gives no sprite, so damage numbers then show only for
            // events whose source id is 0.
            int sourceId = (source == null) ? 0 : source.OK().getId();
            // Zero amounts are never shown. Damage is shown only when its source matches the scene
            // sprite's actor, while heals are shown whatever their source.
            if (damage != 0 &&
                (sourceId == event.getSourceId() || !showFlash))
            {
                // Stays null for damage types the switch doesn't list.
                String style = null;
                if (showFlash) {
                    switch (event.getDamageType()) {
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
                    default:
                        break;
                    };
                } else {
                    style = "Heal";
                }
                // For example, damage 12 gives "-12" and a heal of 12 gives "+12".
                String text = (showFlash ? "-" : "+") + damage;
                parent.d(new ConfigReference<ModelConfig>(
                    DAMAGE_PARTICLE, "number", text, "style", style), false);
            }
        }

        // Zero-damage hits still play the particle but don't flash.
        if (showFlash && damage > 0) {
            // The delay is the event time minus scene.Ok(), so the flash lines up with the event;
            // a delay of zero or less starts the fade on the first tick.
            flashTint(scene, colorState, Color4f.RED, Color4f.WHITE,
                event.getTime() - scene.Ok(), TARGET_TINT_FLASH);
        }
    }

    /**
     * Creates a new monster sprite.
     */
    public MonsterSprite (TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.Monster monster)
    {
        // The model exists once super returns. It is then given _colorState, so flashTint's
        // changes to that state tint this monster.
        super(ctx, parentScope, monster);
        // Access model from super.
        _model.setColorState(_colorState);
        statusIndicator = new ShieldSpriteUtil.StatusConditionManager( (a_2)parentScope, ctx, _view);
        // Outside a ProjectXContext there is no party, so no damage listener and no balloon;
        // dispose allows for both being null.
        if (aqE instanceof ProjectXContext) {
            party = ((ProjectXContext)aqE).getPartyDirector().getPartyObject();
        }
        if (party != null) {
            party.addListener(this, true);

            // Initialize the balloon with the new actor.
            balloon = new ActorChatBubble((ProjectXContext)aqE, _actor.getId(), _model, monster.balloonOffset, party);
        }
    }

    @Override // documentation inherited
    public final void a (ActorSpriteConfig config)
    {
        super.a(config);
        DungeonActorSpriteConfig.Monster monster = (DungeonActorSpriteConfig.Monster)config;

        // assign the targeted animations
        idleAnimations = a(monster.targetedIdles);
        idleWeights = monster.getTargetedIdleWeights();
        movementAnimations = a(monster.targetedMovements);

        // The bar is created once, and only if the preference is on at that point.
        if (healthModel == null && ProjectXPrefs.getShowMonsterHealth()) {
            healthModel = new Model(aqE);
            healthTransform = new Transform3D(2);
            healthTransform.mL().i(0f,
                0f, monster.balloonOffset);
        }

        // Resets the cached percentage to 0 so the next updateHealth with the real value always
        // reapplies the bar config. On the first call the cache is already 0, so nothing happens.
        updateHealth(0f);

        // set up the health model
        if (healthModel != null) {
            ((a_2)getParentScope()).a(healthModel, true);
        }

        // add additional states for hit/reaction, death and activation
        aZz.put(1, new a_4("reacting"));
        // Attack states start at index 4, so these fixed states must stay below it.
        aZz.put(2, new a_4("dying"));
        aZz.put(3, new a_4(monster.activation));

        // add states for attacks
        updateAttacks(true);
    }

    @Override // documentation inherited
    public final void c (Actor actor)
    {
        super.c(actor);
        Monster monster = (Monster)actor;
        DungeonActorSpriteConfig.Monster spriteConfig = (DungeonActorSpriteConfig.Monster)this.aZH;

        // Acts as a counter: several increases between updates play one transient. A drop plays
        // nothing and leaves lastAffectCount unchanged.
        int affectCount = monster.getAffectedTime();
        if (affectCount > lastAffectCount) {
            ConfigReference<ModelConfig> hitTransient = null;
            int affectType = monster.getAffectedType();

            // 0: hurt, 1: missed, 2: healed
            switch(affectType) {
                case 0:
                    hitTransient = spriteConfig.hitTransient;
                    break;
                case 1:
                    hitTransient = missedTransient;
                    break;
                case 2:
                    hitTransient = spriteConfig.healTransient;
                    break;
                // An unknown type is logged and plays nothing, but the count is still recorded.
                default:
                    DungeonLog.log.warning("Unknown monster affected type.", "monster", _actor, "type", affectType);
            }
            if (hitTransient != null) {
                ((a_2)getParentScope()).u(hitTransient);
            }
            lastAffectCount = affectCount;
        }

        statusIndicator.updateSprites(((Monster)_actor).getConditions());

        ConfigReference<ModelConfig> ref = null;
        // Earlier flag models take priority; the first whose flag is set wins. Each flag is read
        // by name as a public int field of the monster's runtime class. Missing or inaccessible
        // fields are logged on every update and skipped.
        for (DungeonActorSpriteConfig.FlagModel fmodel : spriteConfig.flagModels) {
            try {
                if (monster.isSet(monster.getClass().getField(fmodel.flag).getInt(monster))) {
                    ref = fmodel.model;
                    break;
                }
            } catch (NoSuchFieldException nsfe) {
                DungeonLog.log.warning("Flag field not found in class for MonsterSprite.", nsfe);
            } catch (IllegalAccessException iae) {
                DungeonLog.log.warning("Cannot access flag field for MonsterSprite.", iae);
            }
        }
        // Compared by identity. The refs come from this config's flag models, so a change means a
        // different entry or none. Reconfiguring rebuilds every state, including the attacks.
        if (flagModelRef != ref) {
            flagModelRef = ref;
            a(spriteConfig);
        }

        // An empty itemNode turns the item display off.
        if (spriteConfig.itemNode.length() > 0) {
            ConfigReference<ItemConfig> item = monster.getItem();
            if (item == null) {
                if (itemModel != null) {
                    _model.detach(itemModel);
                    itemModel = null;
                    droppedItem = null;
                }

            } else {
                ItemConfig.Original original = Item.getOriginal(
                    aqE.getConfigManager(), item);

                // Compared by identity with the original the config manager returns. The icon is
                // rebuilt only when the item changes.
                if (original != droppedItem) {
                    _model.detach(itemModel);
                    droppedItem = original;
                    itemModel = new Model(aqE, "item/drop/icon.dat",
                        "Texture", droppedItem.getIconTexture());
                    _model.attach(spriteConfig.itemNode, itemModel);
                }
            }
        }

        // Runs after any reconfigure above, which may already have rebuilt the attack states at
        // the current speed.
        updateAttacks(false);
        updateHealth(monster.getHealthPct());

        // Update the shield display
        int shieldHealth = monster.getShieldHealth();
        // The shield model is created and added whenever shield health goes positive with no model
        // shown. It is removed when health falls to zero or below from a positive value.
        if (shieldHealth != _shieldHealth) {
            if (shieldModel == null && shieldHealth > 0) {
                shieldModel = new Model(aqE,
                    ((DungeonActorSpriteConfig.Monster)spriteConfig).shield);
                ((a_2)getParentScope()).attachModel(shieldModel);

            } else if (shieldHealth <= 0 && _shieldHealth > 0
                && shieldModel != null) {
                ((a_2)getParentScope()).detachModel(shieldModel);
                shieldModel = null;
            }
            _shieldHealth = shieldHealth;
        }
    }

    /**
     * Update the monster attack animations.
     */
    private void updateAttacks (boolean firstTime)
    {
        Monster monster = (Monster)_actor;
        float attackSpeed = monster.getStatus().getAttackSpeed();

        if (firstTime) {
            // build the states for the attacks, which start at index 4
            _attackSpeed = monster.getStatus().getAttackSpeed();
            monster.Pt();
            AttackConfig.AttackReference[] attacks =
                ((DungeonActorConfig.Monster)_actor.Pu()).attacks;
            for (int ii = 0; ii < attacks.length; ii ++) {
                // A null state is stored when the attack config can't be resolved; the speed
                // update skips such slots.
                aZz.put(4 + ii, createAttackState(attacks[ii].ref));
            }

        } else if (_attackSpeed != attackSpeed) {
            // just update the attacks we already have
            _attackSpeed = attackSpeed;
            DungeonActorConfig.Monster config = (DungeonActorConfig.Monster) _actor.Pu();
            // Uses the same layout as above: attack ii sits at index 4 + ii.
            for (int ii = 0, ll = config.attacks.length; ii < ll; ii++) {
                a_4 astate = aZz.get(4 + ii);
                if (astate != null) {
                    for (com.garrotia.opengl.model.a_2 anim : astate.getAnimations()) {
                        anim.setSpeedModifier(_attackSpeed);
                    }
                }
            }
        }
    }

    /**
     * Creates the state holding the start, fire and end animations of an attack, or returns
     * null if the attack config can't be resolved.
     */
    private a_4 createAttackState (ConfigReference<AttackConfig> ref)
    {
        AttackConfig.Original original = AttackConfig.getOriginal(aqE.getConfigManager(), ref);
        if (original == null) {
            return null;
        }
        // Each phase is optional, and missing phases leave the array shorter. For example, an
        // attack with only a fire animation gives a one-element array.
        List<com.garrotia.opengl.model.a_2> anims = Lists.newArrayList();
        com.garrotia.opengl.model.a_2 start =
            (original.start == null) ? null : _model.createAnimation(original.start);
        if (start != null) {
            start.setSpeed(original.startSpeed);
            start.setSpeedModifier(_attackSpeed);
            anims.add(start);
        }
        com.garrotia.opengl.model.a_2 fire =
            (original.fire == null) ? null : _model.createAnimation(original.fire);
        if (fire != null) {
            fire.setSpeed(original.fireSpeed);
            fire.setSpeedModifier(_attackSpeed);
            anims.add(fire);
        }
        com.garrotia.opengl.model.a_2 end =
            (original.end == null) ? null : _model.createAnimation(original.end);
        if (end != null) {
            end.setSpeed(original.endSpeed);
            end.setSpeedModifier(_attackSpeed);
            anims.add(end);
        }
        return new a_4(anims.toArray(new com.garrotia.opengl.model.a_2[anims.size()]));
    }

    @Override
    protected final ConfigReference<ModelConfig> zW ()
    {
        return (flagModelRef == null) ? super.zW() : flagModelRef;
    }

    @Override // documentation inherited
    public void dispose ()
    {
        super.dispose();
        if (balloon != null) {
            balloon.dispose();
        }

        if (party != null) {
            party.removeListener(this);
            party = null;
        }
    }

    // from PartyObject.DamageListener
    public final void onDamage (PartyObject.DamageEvent event)
    {
        // The party reports damage for every actor, so only events aimed at this actor are shown.
        if (event.getTargetId() != _actor.getId()) {
            return;
        }

        showDamage(event, _view, (a_2)getParentScope(), _colorState);
    }

    /**
     * Returns true if the health display is visible.
     */
    public final boolean isHealthVisible (boolean ignoreZero)
    {
        // With ignoreZero a 0% bar stays visible, otherwise it needs more than 0%. Flag 32 hides
        // the bar in both cases.
        return (ignoreZero ? (_healthPct >= 0f) : (_healthPct > 0f)) &&
            !_actor.isSet(32);
    }

    @Override // documentation inherited
    protected final com.garrotia.opengl.model.a_2 Et ()
    {
        // see if the targeted idles should be used
        return (_actor.isSet(16)) ?
            a(idleAnimations, idleWeights) : super.Et();
    }

    @Override // documentation inherited
    protected final com.garrotia.opengl.model.a_2 a (Mobile mobile)
    {
        // see if the targeted movements should be used
        DungeonActorSpriteConfig.Monster spriteConfig =
            (DungeonActorSpriteConfig.Monster)this.aZH;
        return (_actor.isSet(16)) ? a(mobile,
            spriteConfig.scale, spriteConfig.targetedMovements, movementAnimations) :
                super.a(mobile);
    }

    /**
     * Sets the cached value of the target's health percentage, updating the scale of the
     * geometry.
     */
    private void updateHealth (float healthPct)
    {
        // Exact float comparison; the bar is rebuilt only when the value changes.
        if (healthPct != _healthPct) {
            _healthPct = healthPct;
            // update the graphic showing the monster's health
            if (healthModel != null) {
                // A negative percentage keeps the last bar config; isHealthVisible(true) then
                // hides it.
                if (_healthPct >= 0f) {
                    // For example, 37% of width 50 gives (int)18.5 = 18 filled units.
                    healthModel.setConfig(MONSTER_HEALTH_MODEL,
                        "Width", MONSTER_HEALTH_WIDTH,
                        "Health", (int)(MONSTER_HEALTH_WIDTH * _healthPct),
                        "Transform", healthTransform);
                }
                healthModel.setVisible(isHealthVisible(true));
            }
        }
    }

    /**
     * Once the given delay has passed, fades the color state from one color to another.
     */
    protected static void flashTint (final k scene, final ColorState colorState,
        final Color4f color, final Color4f endColor, long duration, final long lightTime)
    {
        // Acknowledge the hit
        final long endTime = System.currentTimeMillis() + duration;
        // Returning true keeps the callback running. It waits until endTime, and then the fade
        // runs.
        scene.a(new k.b_2() {
            public final boolean ca (int elapsed) {
                long now = System.currentTimeMillis();
                if (now < endTime) {
                    return true;
                }

                // 0 marks a fade that has not started; the first tick after the delay records its
                // start.
                if (startTime == 0L) {
                    startTime = now;
                }

                long elapsedSinceStart = now - startTime;
                // The fade is eased. For example, 75 ms into the 150 ms fade gives turn 0.5 and a
                // lerp amount of 0.25.
                float turn = (float)elapsedSinceStart / TARGET_TINT_FLASH;
                // Writes into the color state's own color, and setDirty makes the change apply.
                color.lerp(endColor, Math.min(turn * turn, 1f), colorState.getColor());
                colorState.setDirty(true);
                // The last tick clamps the amount to 1, so the color ends exactly at endColor.
                return (elapsedSinceStart < TARGET_TINT_FLASH);
            }
            private long startTime;
        }, true);
    }

    // the color state applied to the model
    private ColorState _colorState = new ColorState();

    // transient sprite for handling shield
    private Model shieldModel;

    // transient sprite for handling health
    private Model healthModel;

    // the local transform used when setting the contribution to the health scale
    private Transform3D healthTransform;

    // transient sprite to show a droppable item
    private Model itemModel;
    private ItemConfig.Original droppedItem;

    // the actor depicted by this sprite
    @p protected Actor _actor;

    // the party object, if any, and the chat balloon
    private PartyObject party;
    private ActorChatBubble balloon;

    // the targeted movement and idle animations
    private com.garrotia.opengl.model.a_2[][] movementAnimations;
    private com.garrotia.opengl.model.a_2[] idleAnimations;
    private float[] idleWeights;

    /** The current attack animation speed. */
    private float _attackSpeed = 1f;

    /** The most recent shield health reported to the view. */
    private int _shieldHealth;

    /** Last known health percentage. */
    private float _healthPct = 0f;

    /** Last time we played the 'it got damaged' animation -- to catch multiple updates. */
    private int lastAffectCount;

    /** A status indicator for the monster. */
    private ShieldSpriteUtil.StatusConditionManager statusIndicator;

    /** The flag-selected model for this monster. */
    private ConfigReference<ModelConfig> flagModelRef;

    /**
     * Played when the monster's affected type is 1.
     */
    private static ConfigReference<ModelConfig> missedTransient =
        new ConfigReference<ModelConfig>("model/scripted/missed_transient.dat");

    protected static final int MONSTER_HEALTH_WIDTH = 50;

    protected static final String MONSTER_HEALTH_MODEL = "character/health_transformed.dat";

    /**
     * Length of the tint fade, in milliseconds.
     */
    protected static final int TARGET_TINT_FLASH = 150;

    protected static final String DAMAGE_PARTICLE="particle/fx_damagenumber.dat";
    protected static final String GETHIT_PARTICLE="particle/fx_gethit_monster-scaled.dat";
}
