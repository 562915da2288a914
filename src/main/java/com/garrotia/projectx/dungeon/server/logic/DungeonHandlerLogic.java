package com.garrotia.projectx.dungeon.server.logic;

import com.garrotia.projectx.dungeon.config.DungeonHandlerConfig;
import com.garrotia.projectx.dungeon.data.ActorMapEntry;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.server.LevelParty;
import com.garrotia.projectx.dungeon.server.LevelSceneManager;
import com.garrotia.projectx.server.logic.ProjectXHandlerLogic;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;

/**
 * Contains dungeon-specific handler implementations.
 */
public abstract class DungeonHandlerLogic extends ProjectXHandlerLogic
{
    /**
     * Runs its action for the actor that inflicts damage of the configured mask in the owner's
     * shape (the level scene triggers it as a damage sensor).
     */
    public static class Damage extends BaseIntersection
        implements LevelSceneManager.DamageSensor
    {
        public Damage ()
        {
            // The two flags are passed as the other dungeon sensors here pass them.
            super(false, false);
        }

        // documentation inherited from interface DamageSensor
        public int getMask ()
        {
            // Only damage whose type matches this configured mask triggers the sensor.
            return ((DungeonHandlerConfig.Damage)_config).mask;
        }

        // documentation inherited from interface DamageSensor
        public void trigger (int timestamp, ActorLogic actor)
        {
            execute(timestamp, actor);
        }
    }

    /**
     * Runs its action for each party member intersecting the owner.
     */
    public static class PartyIntersection extends BaseIntersection
    {
        public PartyIntersection ()
        {
            super(false, false);
        }

        // documentation inherited from interface IntersectionSensor
        public int getMask ()
        {
            return DungeonCodes.PLAYER_COLLISION_MASK;
        }

        // documentation inherited from interface IntersectionSensor
        public void trigger (int timestamp, ActorLogic actor)
        {
            // The player mask can also match actors outside the party, so only a knight that
            // belongs to a party in this scene runs the action.
            if (actor instanceof DungeoneerLogic &&
                    DungeonTargetLogic.getParty(_scenemgr, actor) != null) {
                execute(timestamp, actor);
            }
        }
    }

    /**
     * Shows the owning actor on the party's minimap while it is in the scene.
     */
    public static class MinimapIcon extends DungeonHandlerLogic
    {
        @Override
        public void startup (int timestamp)
        {
            DungeonHandlerConfig.MinimapIcon config = (DungeonHandlerConfig.MinimapIcon)_config;
            LevelParty party = LevelParty.getParty(_scenemgr);
            // The icon is added only if one is configured, the scene has a party and the owner is
            // an actor. Otherwise nothing is shown.
            if (config.icon != null && party != null && _source instanceof ActorLogic) {
                party.getPartyObject().addToMapActors(new ActorMapEntry(
                    ((ActorLogic)_source).getActor().getId(), config.icon.file));
            }
        }

        @Override
        public void shutdown (int timestamp, Logic activator)
        {
            // The entry is removed by actor id even when no icon was added at startup. The
            // superclass shutdown runs only after the removal.
            LevelParty party = LevelParty.getParty(_scenemgr);
            if (party != null && _source instanceof ActorLogic) {
                party.getPartyObject().removeFromMapActors(
                    ((ActorLogic)_source).getActor().getId());
            }
            super.shutdown(timestamp, activator);
        }
    }
}
