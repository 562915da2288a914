package com.garrotia.projectx.dungeon.data;

import com.garrotia.editor.swing.editors.MaskEditor;

/**
 * Dungeon-related constants.
 */
public interface DungeonCodes
{
    /** Translation keys for dungeon-related strings. */
    public static final String DUNGEON_MSGS = "dungeon";

    /** Game message used to broadcast chat to all party members. */
    public static final String PARTY_CHAT_TYPE = "partyChat";

    /** Portal attribute specifying the location offset from the source node. */
    public static final String DEPTH_OFFSET_KEY = "__depth_offset";

    /** The maximum size of a party. */
    public static final int MAX_PARTY_SIZE = 4;

    /**
     * The highest item rarity found in each of the three tiers: entering tier 2 takes rarity 2
     * gear and tier 3 rarity 4 gear (see ProgressPanel), and 5 is the highest rarity of all.
     */
    public static final java.util.List<Integer> TIER_MAX_RARITIES =
        com.google.common.collect.ImmutableList.of(2, 4, 5);

    /** The radius at which map blips are displayed. */
    public static final float MAP_DETECTION_RADIUS = 20f;

    /** The collision mask for player objects. */
    public static final int PLAYER_COLLISION_MASK =
        MaskEditor.getFlag("collision", "player") |
        MaskEditor.getFlag("collision", "uncollidable");

    /** Controls experimental Core access. */
    public static final boolean CORE_ENABLED = false;

    /** Controls damage numbers. */
    public static final boolean MON_DAM_NUM = false;

    /** The difficulty levels of dungeons, easiest first. */
    public static enum Difficulty
    {
        EASY, MEDIUM, HARD;

        /** Returns the message key of the difficulty's name. */
        public String getDesc ()
        {
            return "m.difficulty_" + name().toLowerCase();
        }

        /** Returns the message key of the difficulty's tooltip. */
        public String getTooltipText ()
        {
            return getDesc() + "_tip";
        }

        /** Returns the name of the difficulty's style setting (such as "Easy"). */
        public String getSetting ()
        {
            return name().charAt(0) + name().substring(1).toLowerCase();
        }

        /** Returns the path of the difficulty's icon. */
        public String getIcon ()
        {
            return "ui/icon/difficulty_" + name().toLowerCase() + ".png";
        }
    }
}
