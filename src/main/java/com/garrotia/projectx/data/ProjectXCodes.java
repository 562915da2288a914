package com.garrotia.projectx.data;

import com.google.common.collect.ImmutableList;
import com.garrotia.config.ArgumentMap;
import com.garrotia.presents.data.InvocationCodes;

import java.util.List;

/**
 * Keeps tabs on all the various codes and monkies and things in Project X.
 */
public interface ProjectXCodes extends InvocationCodes
{
    /** The message bundle identifier for our main translation messages. */
    public static final String PROJECTX_MSGS = "projectx";

    /** The message bundle identifier for communicating with the chat service. */
    public static final String CHAT_MSGS = "chat";

    /** The message bundle identifier for conversation messages. */
    public static final String CONVERSATION_MSGS = "conversation";

    /** The message bundle identifier for communicating with the help service. */
    public static final String HELP_MSGS = "help";

    /** The message bundle identifier for communicating with the helptips service. */
    public static final String HELPTIPS_MSGS = "helptips";

    /** The message bundle identifier for communicating with the game support service. */
    public static final String SUPPORT_MSGS = "support";

    /** Zone chat types. */
    public static final String ZONE_GENERAL_CHAT_TYPE = "zoneGeneralChat";
    /**
     * Zone trade chat type, the second of the two zone chat channels.
     */
    public static final String ZONE_TRADE_CHAT_TYPE = "zoneTradeChat";

    /** The personal color class name. */
    public static final String PERSONAL_COLOR_CLASS = "player";

    /** The identifier of the first generated scene. */
    public static final int FIRST_GENERATED_SCENE_ID = (1 << 30) - 1;

    /** The identifier of the first scene designated for testing. */
    public static final int FIRST_TEST_SCENE_ID = 2147450880;

    /** The number of milliseconds per vapor accumulated. */
    public static final int VAPOR_ACCUM_RATE = 110;

    /** The maximum number of vapor one can have accumulated at any time. */
    public static final int MAX_VAPOR = 100;

    /** Vapor for easy mode. */
    public static final int UNLIMITED_VAPOR = 5000;

    /** Milliseconds per day. */
    public static final long MILLISECONDS_IN_DAY = 86400000;

    /**
     * Time to accumulate vapor, in milliseconds; the worked number follows from no shown formula,
     * so treat it as a tuned value rather than a derived one.
     */
    public static final long MAX_VAPOR_TIME = 78545454L;

    /** Requirements for tier 2 and 3 access. */
    public static final int TIER_2_ACCESS = 1;
    /**
     * Tier access requirements are small distinct integers; REACHED_HAVEN uses 4, so these may be
     * combined or compared as levels.
     */
    public static final int TIER_3_ACCESS = 2;

    /** Indicates that the player has reached Haven. */
    public static final int REACHED_HAVEN = 4;

    /** Enumerates the level token types. */
    public static enum LevelTokenType
    {
        /**
         * Each tier's max depth bounds the dungeon depth for its tokens; the ordinal also indexes
         * PlayerObject.levelTokens, so reordering constants changes which array slot each type
         * reads.
         */
        LEVEL_TIER_1(7),
        LEVEL_TIER_2(17),
        LEVEL_TIER_3(30),
        /**
         * LEVEL_CORE has no depth bound, expressed as Integer.MAX_VALUE so any depth compares as
         * within it.
         */
        LEVEL_CORE(Integer.MAX_VALUE);

        LevelTokenType (int maxDepth)
        {
            _maxDepth = maxDepth;
        }

        public int getMaxDepth ()
        {
            return _maxDepth;
        }

        public int getTokens (PlayerObject plobj)
        {
            // Reads by ordinal, so levelTokens must have at least as many entries as there are
            // constants.
            return plobj.levelTokens[this.ordinal()];
        }

        protected int _maxDepth;
    }

    /** An ordered list of the level token types. */
    public static final List<LevelTokenType> LEVEL_TOKENS = ImmutableList.copyOf(LevelTokenType.values());

    /** The number of different level types. */
    public static final int LEVEL_TYPES = LEVEL_TOKENS.size();

    /** The collision mask of the scene's base: what nothing may pass through. */
    public static final int BASE_COLLISION_MASK = 0x01;

    /** Same as {@link #BASE_COLLISION_MASK}. */
    public static final int BASE_MASK = BASE_COLLISION_MASK;

    /** Path to the weblink icon. */
    public static final String WEBLINK_ICON = "ui/icon/weblink.png";

    /**
     * The client actions whose durations are timed and reported.
     */
    public static enum ClientTimingType
    {
        LOGON, KNIGHT_CREATION,
        TOWN_ENTER, TOWN_EXIT, TOWN_MOVED, TOWN_SCENE_CHANGED,
        GATE_ENTER, GATE_EXIT, GATE_MOVED, GATE_SCENE_CHANGED,
        READYROOM_ENTER, READYROOM_EXIT,
        PVP_SIGNUP, PVP_WAIT, PVP_ENTER, PVP_EXIT, PVP_MOVED,
        SHOP_BUY, SHOP_SELL,
        AUCTION_SEARCH, AUCTION_LIST, AUCTION_BID;
    }

    /**
     * The eye types a knight may be created with.
     */
    public static enum EyeType
    {
        /** The model's own eyes. */
        DEFAULT;

        /**
         * Sets the model arguments for the eye type; the default eyes need none.
         */
        public void updatePlayerModelArgs (ArgumentMap args)
        {
        }
    }

    /**
     * The heights a knight may be created with; the value is the model's "Height" argument.
     */
    public static enum KnightHeight
    {
        BASE(1f);

        KnightHeight (float value)
        {
            this.value = value;
        }

        /** The value of the model's "Height" argument. */
        public final float value;
    }

    /**
     * The prestige ranks, in rising order of the prestige that reaches them. Only the first rank
     * is known to this code; the others' thresholds live outside it.
     */
    public static enum PrestigeRank
    {
        RANK_0(0);

        PrestigeRank (int minPrestige)
        {
            _minPrestige = minPrestige;
        }

        /** The least prestige that reaches this rank. */
        public int getMinPrestige ()
        {
            return _minPrestige;
        }

        /** The path of the rank's icon. */
        public String getIcon ()
        {
            return "ui/icon/prestige/" + name().toLowerCase() + ".png";
        }

        protected final int _minPrestige;
    }

    /** The prestige ranks in rising order. */
    public static final ImmutableList<PrestigeRank> PRESTIGE_RANKS =
        ImmutableList.copyOf(PrestigeRank.values());
}
