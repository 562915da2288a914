package com.garrotia.projectx.town.config;

import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.editor.Strippable;
import com.garrotia.projectx.config.ProjectXActionConfig;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.tudey.config.TargetConfig;

/**
 * Abstract base class for the town action configuration hierarchy.
 */
@EditorTypes({
    // Lists the subclasses the editor offers for this hierarchy.
    TownActionConfig.OpenMineralAdding.class,
    TownActionConfig.MoveToTown.class
})
public abstract class TownActionConfig extends ProjectXActionConfig
{
    /**
     * Configures an action that opens the mineral adding dialog for a gate.
     */
    public static class OpenMineralAdding extends TownActionConfig
    {
        /** The index of the gate (0-based). */
        @Editable(min=0)
        public int gateIndex;

        /** The target of the action. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override
        public String getLogicClassName ()
        {
            // The server logic is named by a string rather than a class reference, so a rename on
            // the server side must be matched here.
            return "com.garrotia.projectx.town.server.logic.TownActionLogic$OpenMineralAdding";
        }

        @Override
        public void invalidate ()
        {
            // Only the target holds derived state to reset.
            target.invalidate();
        }
    }

    /**
     * Configures an action that moves to another town.
     */
    @Strippable
    public static class MoveToTown extends TownActionConfig
    {
        /** The display name of the town to which to travel. */
        @Editable(hgroup="t")
        public String townName = "";

        /** The scene to which to travel. */
        @Editable(hgroup="t", min=-1)
        public int sceneId = -1;

        /** The portal to which to travel. */
        @Editable
        public ActionConfig.Portal portal = new ActionConfig.TaggedPortal();

        /** The target of the action. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override
        public String getLogicClassName ()
        {
            // The logic is resolved by name, as for OpenMineralAdding.
            return "com.garrotia.projectx.town.server.logic.TownActionLogic$MoveToTown";
        }

        @Override
        public void invalidate ()
        {
            target.invalidate();
        }
    }
}
