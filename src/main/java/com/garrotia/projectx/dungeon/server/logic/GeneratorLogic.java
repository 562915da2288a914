package com.garrotia.projectx.dungeon.server.logic;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.LevelSceneConfig;
import com.garrotia.projectx.dungeon.data.actor.Generator;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.projectx.server.ProjectXSceneManager;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.space.SpaceElement;

import java.util.List;
import java.util.Map;

/**
 * Spawns actors periodically.
 */
public class GeneratorLogic extends ActorLogic
    implements TudeySceneManager.ActorObserver, TudeySceneManager.TickParticipant, DungeonCodes
{
    // documentation inherited from interface
    public void actorAdded (ActorLogic logic)
    {
        // nothing to do
    }

    // documentation inherited from interface
    public void actorRemoved (ActorLogic logic)
    {
        // Only the removal of our own generated actor restarts the countdown, measured from the
        // removal time plus the configured delay.
        if (logic == _generated) {
            _generated = null;
            _nextGeneration = _scenemgr.getTimestamp() +
                ((DungeonActorConfig.BaseGenerator)_config).delay;
            // The generator ticks only while waiting to spawn; tick returns false once generation
            // finishes.
            _scenemgr.addTickParticipant(this);
        }
    }

    // documentation inherited from interface
    public boolean tick (int timestamp)
    {
        // generate the actor if the delay has passed
        if (timestamp >= _nextGeneration) {
            set(2, false);
            // When damage blocks the spawn, generate returns false with _nextGeneration pushed
            // forward, so ticking continues.
            return !generate(_nextGeneration);
        }

        // mark the upcoming generation
        if (timestamp + ((DungeonActorConfig.BaseGenerator)_config).warning >= _nextGeneration) {
            set(2, true);
        }
        return true;
    }

    @Override // documentation inherited
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        super.transfer(source, refs);
        GeneratorLogic gsource = (GeneratorLogic)source;
        // refs maps old logics to their new counterparts. If the generated actor has none, ticking
        // restarts toward the inherited _nextGeneration.
        _generated = (ActorLogic)refs.get(gsource._generated);
        if (_generated == null) {
            _scenemgr.addTickParticipant(this);
        }
        _nextGeneration = gsource._nextGeneration;
        if (_damage != null) {
            _damage.transfer(gsource._damage, refs);
        }
    }

    @Override // documentation inherited
    protected void didInit ()
    {
        _scenemgr.addActorObserver(this);

        // generate the first actor
        if (!(_scenemgr instanceof ProjectXSceneManager) ||
                !((ProjectXSceneManager)_scenemgr).isTransferring()) {
            generate(_actor.getCreated());
        }

        // create damage inflicter, if necessary
        DungeonActorConfig.BaseGenerator config = (DungeonActorConfig.BaseGenerator)_config;
        if (config.damage != null) {
            // The damage inflicter is created after the first generate, so the first spawn never
            // checks for dungeoneers in range.
            _damage = DamageLogic.createDamage(_scenemgr, config.damage, this);
        }
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _scenemgr.removeActorObserver(this);
        _scenemgr.removeTickParticipant(this);
    }

    /**
     * Attempts to generate an actor.
     *
     * @return true if successful (or permanently failed), false if there was an attempt made that
     * might succeed later.
     */
    protected boolean generate (int timestamp)
    {
        DungeonActorConfig.BaseGenerator config = (DungeonActorConfig.BaseGenerator)_config;

        // if we have a damage inflicter, check to see if anybody is in range
        if (_damage != null) {
            // Every dungeoneer overlapping the generator's shape is damaged, and spawning is
            // postponed by the configured delay.
            List<SpaceElement> results = Lists.newArrayList();
            _scenemgr.getActorSpace().getIntersecting(getShape(), results);
            boolean hit = false;
            for (int ii = 0, nn = results.size(); ii < nn; ii++) {
                ActorLogic logic = (ActorLogic)results.get(ii).getUserObject();
                if (logic instanceof DungeoneerLogic) {
                    _damage.inflict(timestamp, getTranslation(), logic);
                    hit = true;
                }
            }
            if (hit) {
                _nextGeneration = timestamp + config.delay;
                return false;
            }
        }

        Object scenecfg = _scenemgr.getConfig();
        LevelSceneConfig lsc = (scenecfg instanceof LevelSceneConfig) ?
            (LevelSceneConfig)scenecfg : null;
        Party party = Party.getParty(_scenemgr);
        // Without a scene party the depth is 0.
        int depth = (party == null) ? 0 : party.getDepth();
        ConfigReference<ActorConfig> actor = config.getActorConfig(
            _scenemgr.getConfigManager(), depth, lsc);
        // No actor config for this depth and scene counts as a permanent failure, so ticking
        // stops.
        if (actor == null) {
            return true;
        }

        _generated = _scenemgr.spawnActor(timestamp, getTranslation(), getRotation(), actor);
        if (_generated != null) {
            // The spawned actor records this generator as both source and activator.
            _generated.setSource(this);
            _generated.setActivator(this);
            ((Generator)_actor).incCount();
            wasUpdated();
        }

        return true;
    }

    /** The actor that was generated by this generator. */
    protected ActorLogic _generated;

    /** The time of the next generation. */
    protected int _nextGeneration;

    /** The damage inflicter, if we have one. */
    protected DamageLogic _damage;
}
