package com.garrotia.projectx.guild.config;

import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorFlag;
import com.garrotia.editor.EditorTypes;
import com.garrotia.projectx.config.ProjectXActionConfig;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.tudey.config.TargetConfig;

/**
 * Base class for configuration actions specific to guilds.
 */
@EditorTypes({
    // Every concrete action type must be listed here to be offered in the editor; a subclass left
    // out cannot be chosen there.
    GuildActionConfig.StartGuildTraining.class,
    GuildActionConfig.MoveToGuildhall.class
})
public abstract class GuildActionConfig extends ProjectXActionConfig
{
    /**
     * Starts a guild training session.
     */
    @EditorFlag
    public static class StartGuildTraining extends GuildActionConfig
    {
        /** The object to target. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        /** The training floor. */
        @Editable(min=0)
        public int floor;

        /** The portal or tagged portal to jump to. */
        @Editable(nullable=true)
        public ActionConfig.Portal portal;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.guild.server.logic.GuildActionLogic$StartGuildTraining";
        }

        /**
         * Only the target is invalidated; floor and portal are plain editable values and are not
         * touched here.
         */
        @Override // documentation inherited
        public final void invalidate ()
        {
            // A null target throws here, since it is dereferenced unconditionally.
            target.invalidate();
        }
    }

    /**
     * Sends the player to their guild hall.
     */
    public static class MoveToGuildhall extends GuildActionConfig
    {
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.guild.server.logic.GuildActionLogic$MoveToGuildhall";
        }

        /** The portal or tagged portal to jump to. */
        @Editable
        public ActionConfig.Portal portal = new ActionConfig.TaggedPortal();

        /** The object to target. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        /**
         * Only the target is invalidated here; the portal is left as it is.
         */
        @Override // documentation inherited
        public final void invalidate ()
        {
            target.invalidate();
        }
    }
}
