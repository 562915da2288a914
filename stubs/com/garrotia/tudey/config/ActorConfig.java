// Stand-in for the engine's ActorConfig, written from this project's callers: the config of
// an actor, whose original implementation creates the actor and names its server logic.
package com.garrotia.tudey.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.export.Exportable;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.shape.config.ShapeConfig;

public class ActorConfig extends ParameterizedConfig
{
    /** The actor's implementation: an original or one derived from another config. */
    public static abstract class Implementation extends com.garrotia.util.DeepObject
    implements Exportable
    {
        /** Returns the original implementation, resolving derivations. */
        public abstract Original getOriginal (ConfigManager cfgmgr);

        /** Drops whatever this implementation cached. */
        public void invalidate ()
        {
        }
    }

    /** An actor implementation given in full. */
    public static class Original extends Implementation
    {
        public int collisionFlags, collisionMask;
        public ShapeConfig shape = new ShapeConfig.Point();
        public TagConfig tags = new TagConfig();

        /** The actor's sprite (its model on the client). */
        public ActorSpriteConfig.Default sprite = new ActorSpriteConfig.Default();

        /** Whether the actor never moves (fixed scenery). */
        public boolean isStatic = true;

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            return this;
        }

        /** Returns the name of the server logic class for the actor. */
        public String getLogicClassName ()
        {
            return "com.garrotia.tudey.server.logic.ActorLogic";
        }

        public Actor createActor (ConfigReference<ActorConfig> ref, int id, int created,
            Vector2f translation, float rotation)
        {
            return new Actor(ref, id, created, translation, rotation);
        }

        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
        }
    }

    /** A moving actor. */
    public static class Mobile extends Original
    {
        public float speed = 6f;

        /** Whether the actor starts in stasis, and for how long (ms). */
        public boolean startInStasis = true;
        public int stasisInterval = 5000;

        public Mobile ()
        {
            isStatic = false;
        }

        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.tudey.server.logic.MobileLogic";
        }

        @Override
        public Actor createActor (ConfigReference<ActorConfig> ref, int id, int created,
            Vector2f translation, float rotation)
        {
            return new com.garrotia.tudey.data.actor.Mobile(ref, id, created, translation, rotation);
        }
    }

    /** An actor steered by a behavior. */
    public static class Agent extends Mobile
    {
        public ConfigReference<BehaviorConfig> behavior;
        public float turnRate = (float)Math.PI;

        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.tudey.server.logic.AgentLogic";
        }

        @Override
        public Actor createActor (ConfigReference<ActorConfig> ref, int id, int created,
            Vector2f translation, float rotation)
        {
            return new com.garrotia.tudey.data.actor.Agent(ref, id, created, translation, rotation);
        }
    }

    /** An actor controlled by a player. */
    public static class Pawn extends Agent
    {
        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.tudey.server.logic.PawnLogic";
        }

        @Override
        public Actor createActor (ConfigReference<ActorConfig> ref, int id, int created,
            Vector2f translation, float rotation)
        {
            return new com.garrotia.tudey.data.actor.Pawn(ref, id, created, translation, rotation);
        }
    }

    /** An implementation taken from another actor config. */
    public static class Derived extends Implementation
    {
        public ConfigReference<ActorConfig> actor;

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            ActorConfig config = cfgmgr.getConfig(ActorConfig.class, actor);
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }
    }

    public Implementation implementation = new Original();

    public Original getOriginal (ConfigManager cfgmgr)
    {
        return implementation.getOriginal(cfgmgr);
    }
}
