package com.garrotia.projectx.dungeon.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ConfigReferenceSet;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.util.DeepObject;

/**
 * A firing action that fires at certain intervals.
 */
public class FireActionConfig extends ParameterizedConfig
{
    /**
     * A reference to a #FireActionConfig.
     */
    public static class FireActionReference extends DeepObject
        implements Exportable
    {
        /** A reference to a #FireActionConfig. */
        @Editable(nullable=true)
        public ConfigReference<FireActionConfig> ref;

        /**
         * Adds the preloads for this reference.
         */
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // add the reference itself
            preloads.add(new Preloadable.Config(
                FireActionConfig.class, ref));

            // A null reference or missing config yields no further preloads; only the reference
            // itself was added.
            FireActionConfig config = cfgmgr.getConfig(
                FireActionConfig.class, ref);
            Original original = config == null ? null :
                config.getOriginal(cfgmgr);

            if (original != null) {
                // Pulls in the action's own resources so firing does not load them on first use.
                original.getPreloads(cfgmgr, preloads);
            }
        }
    }

    /**
     * Implementation base.
     */
    @EditorTypes({ Original.class, Derived.class })
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        /**
         * Returns the original configuration.
         */
        public abstract Original getOriginal (ConfigManager cfgmgr);

        /**
         * Fills in any references for this config.
         */
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
        }

        /**
         * Invalidate this config.
         */
        public void invalidate ()
        {
        }
    }

    /**
     * The original fire config.
     */
    public static class Original extends Implementation
    {
        /** The delay between firings. */
        @Editable(min=0, hgroup="d")
        public int delay;

        /** The refractory period. */
        @Editable(min=0, hgroup="d")
        public int refractory;

        /** Whether to apply the refractory period immediately. */
        @Editable(hgroup="d")
        public boolean advance = true;

        /** The action to use. */
        @Editable
        public ActionConfig action = new ActionConfig.SpawnActor();

        @Override // documentation inherited
        public Original getOriginal (ConfigManager cfgmgr)
        {
            // The chain of Derived references ends here.
            return this;
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // Forwards invalidation to the action, which may cache resolved data.
            action.invalidate();
        }

        /**
         * Adds preloads for this action.
         */
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            action.getPreloads(cfgmgr, preloads);
        }
    }

    /**
     * References another fire action configuration.
     */
    public static class Derived extends Implementation
    {
        /**
         * Another fire action config.
         */
        @Editable(nullable=true)
        public ConfigReference<FireActionConfig> fire;

        @Override // documentation inherited
        public Original getOriginal (ConfigManager cfgmgr)
        {
            FireActionConfig config = cfgmgr.getConfig(
                FireActionConfig.class, fire);
            // Follows the reference, which may itself be Derived; a reference cycle would recurse
            // without end.
            return config == null ? null : config.getOriginal(cfgmgr);
        }

        @Override // documentation inherited
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            // Registers the referenced config so edits to it propagate here.
            refs.add(FireActionConfig.class, fire);
        }
    }

    /**
     * The fire implementation.
     */
    @Editable
    public Implementation implementation = new Original();

    /**
     * Returns the original config.
     */
    public Original getOriginal (ConfigManager cfgmgr)
    {
        return implementation.getOriginal(cfgmgr);
    }

    @Override // documentation inherited
    protected void fireConfigUpdated ()
    {
        // Invalidates before notifying listeners so they see fresh state.
        implementation.invalidate();
        super.fireConfigUpdated();
    }

    @Override // documentation inherited
    protected void getUpdateReferences (ConfigReferenceSet refs)
    {
        // Only the implementation holds references, so it alone reports them.
        implementation.getUpdateReferences(refs);
    }
}
