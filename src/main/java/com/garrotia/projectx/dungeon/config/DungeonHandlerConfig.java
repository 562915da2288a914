package com.garrotia.projectx.dungeon.config;

import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.opengl.gui.config.IconConfig;
import com.garrotia.projectx.config.ProjectXHandlerConfig;
import com.garrotia.tudey.config.HandlerConfig;

/**
 * An extension to #ProjectXHandlerConfig for dungeons.
 */
@EditorTypes({ DungeonHandlerConfig.Damage.class,
               DungeonHandlerConfig.PartyIntersection.class,
               DungeonHandlerConfig.MinimapIcon.class })
public abstract class DungeonHandlerConfig extends ProjectXHandlerConfig
{
    /**
     * Triggers every frame that the subject intersects the target and the intersecting actor is
     * damaging.
     */
    public static class Damage extends HandlerConfig.BaseIntersection
    {
        /** The damage mask to compare. */
        @Editable(editor="mask", mode="damage")
        public int mask = 0xFF;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // The logic class is named by string so the config can load without the server class
            // on its path; a rename of the nested logic class must be mirrored here.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonHandlerLogic$Damage";
        }
    }

    /**
     * Triggers every frame that a member of the subject intersects its target.
     */
    public static class PartyIntersection extends HandlerConfig.BaseIntersectionCount
    {
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // Counts intersections per party member rather than per actor, which is why it extends
            // the count-based intersection base.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonHandlerLogic$PartyIntersection";
        }
    }

    /**
     * Hooks actors up to the minimap.
     */
    public static class MinimapIcon extends DungeonHandlerConfig
    {
        /** The icon to display. */
        @Editable(nullable=true)
        public IconConfig.Image icon;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // Unlike the other two types, this extends DungeonHandlerConfig directly rather than a
            // tudey intersection base.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonHandlerLogic$MinimapIcon";
        }
    }
}
