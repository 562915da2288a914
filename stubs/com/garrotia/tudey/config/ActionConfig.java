// Stand-in for the engine's ActionConfig, written from this project's callers: an action that
// the server's ActionLogic of the named class executes.
package com.garrotia.tudey.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.export.Exportable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.client.sprite.ActorSprite;

public abstract class ActionConfig extends com.garrotia.util.DeepObject
    implements Exportable
{
    /** An action the client may run ahead of the server (short name as callers use it). */
    public interface a_2
    {
        boolean EJ ();
    }

    /** An action the client may run ahead of the server. */
    public interface PreExecutable extends a_2
    {
        boolean shouldPreExecute ();

        void preExecute (TudeySceneView view, ActorSprite sprite, int time);

        default boolean EJ () { return shouldPreExecute(); }
    }

    /** Does nothing. */
    public static class None extends ActionConfig
    {
        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.ActionLogic$None"; }
    }

    /** Spawns an actor at the targets. */
    public static class SpawnActor extends ActionConfig
    {
        public ConfigReference<ActorConfig> actor;
        public TargetConfig location = new TargetConfig.Source();

        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.ActionLogic$SpawnActor"; }
    }

    /** Spawns an actor with a transform relative to the targets. */
    public static class SpawnTransformedActor extends SpawnActor
    {
    }

    /** Sends a named signal to the targets. */
    public static class Signal extends ActionConfig
    {
        public String name = "";
        public TargetConfig target = new TargetConfig.Source();

        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.ActionLogic$Signal"; }
    }

    /** Moves the activator through a portal. */
    public static class Portal extends ActionConfig
    {
        /** Returns the key of the portal in the destination scene, or null for the default. */
        public Object getKey ()
        {
            return null;
        }

        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.ActionLogic$None"; }
    }

    /** Moves the activator through the portal of the given tag. */
    public static class TaggedPortal extends Portal
    {
        public String tag = "";

        @Override
        public Object getKey ()
        {
            return tag;
        }
    }

    /** Fires an effect. */
    public static class FireEffect extends ActionConfig
    {
        public ConfigReference<EffectConfig> effect;

        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.ActionLogic$None"; }
    }

    /** Runs a list of actions. */
    public static class Compound extends ActionConfig
    {
        public ActionConfig[] actions = new ActionConfig[0];

        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.ActionLogic$Compound"; }
    }

    /** Runs an action if a condition holds. */
    public static class Conditional extends ActionConfig
    {
        public ConditionConfig condition = new ConditionConfig.Always();
        public ActionConfig action;

        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.ActionLogic$Conditional"; }
    }

    public abstract String getLogicClassName ();

    public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
    {
    }

    public void invalidate ()
    {
    }

    /** Returns the actions nested in this one; none by default. */
    public ActionConfig[] getSubActions ()
    {
        return new ActionConfig[0];
    }
}
