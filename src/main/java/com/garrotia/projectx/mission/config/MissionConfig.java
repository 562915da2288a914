package com.garrotia.projectx.mission.config;

import com.google.common.base.Objects;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.samskivert.util.Randoms;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.config.q;
import com.garrotia.editor.c_2;
import com.garrotia.editor.e;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.projectx.config.ProjectXActionConfig;
import com.garrotia.projectx.config.ScheduleConfig;
import com.garrotia.projectx.craft.config.IngredientConfig;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.data.EnabledServers;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.dungeon.config.SpawnTableConfig;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.event.config.EventConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.mission.data.MissionCodes;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.util.DateRange;
import com.garrotia.util.N;
import com.garrotia.util.DeepObject;
import com.garrotia.util.h;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

/**
 * Configures a single mission.
 */
public class MissionConfig extends ParameterizedConfig
    implements MissionCodes
{
    /**
     * Selects which of the four prestige amounts in MissionPropertyConfig a mission awards; see
     * getPrestigeValue.
     */
    public enum PrestigeType
    {
        LOW, AVG, HIGH, MAX
    }

    /**
     * The tier of an expansion mission. Its message keys are built from the lowercased constant
     * name.
     */
    public enum Tier
    {
        TIER_1, TIER_2, TIER_3;

        /**
         * Message key for the tier; for example, TIER_2 gives "t.tier_2".
         */
        public final String key ()
        {
            return "t." + name().toLowerCase();
        }

        /**
         * Social message key; for example, TIER_1 gives "s.tier_1".
         */
        public final String socialKey ()
        {
            return "s." + name().toLowerCase();
        }
    }

    /** Indicates what kind of mission restrictions apply to a mission. */
    @e({ Rank.class, Prestige.class, Expansion.class, Hidden.class, Derived.class })
    public static abstract class Implementation extends DeepObject implements Exportable
    {
        /**
         * Resolves the original mission.
         */
        public abstract Original resolve (ConfigManager cfgmgr);

        /**
         * Called when the config has been updated.
         */
        public void invalidate ()
        {
        }
    }

    /**
     * Mission data, not counting for any specific restriction type.
     */
    public static class Original extends Implementation
    {
        /** The mission id. */
        @c_2(iY = 35)
        public String id = "";

        /**
         * Optional literal briefing text. When empty, getBriefingText returns the key "b." plus
         * the id instead.
         */
        @c_2(iY = 35)
        public String briefing = "";

        /**
         * Has no default, so it stays null until an image is chosen.
         */
        @c_2(iU = "resource", jh = true)
        @com.garrotia.editor.g(description = "m.image_files_desc",
            jm = "image_dir", jl = { ".png", ".jpg", ".dds" })
        public String cardImage;

        /**
         * Higher values sort first in priorityOrder, and ties are broken by id.
         */
        @c_2(iS = "p")
        public int priority;

        /** Whether or not to show the missions on completion. */
        @c_2(iS = "p")
        public boolean showMissionsOnComplete = true;

        /**
         * Picks which prestige field of the mission properties getPrestigeValue returns.
         */
        @c_2
        public PrestigeType prestige = PrestigeType.AVG;

        /** The mission properties config that defines variable mission data, such as the amount of
         * prestige awarded for completing this mission. */
        @c_2(jh = true)
        public ConfigReference<MissionPropertyConfig> missionProps;

        /**
         * Each entry belongs to one difficulty. addRewards filters entries by the completed and
         * current difficulty, and entries sharing a difficulty are all added.
         */
        @c_2
        public Reward[] rewards = new Reward[0];

        /** When the mission is deployed to the game. */
        @c_2(iS = "e")
        public EnabledServers deployment = EnabledServers.DEV;

        /** True if the mission is only available to support. */
        @c_2(iS = "e")
        public boolean support = false;

        /**
         * Defaults to a Gate, so getCrownCost reports the properties' crown cost. GateConversation
         * extends Gate and also counts; every other requirement costs 0.
         */
        @c_2
        public Requirement requirement = new Gate();

        /**
         * Returns whether or not the mission is allowed. This will return false if
         * the support flag is set and the player is not on the support team.
         */
        public boolean isAllowed (ConfigManager cfgmgr, PlayerObject user, ServerObject server,
                long now)
        {
            // for support missions, check that the user is on the support team
            return !this.support || user.tokens.Ch();
        }

        /**
         * @return the amount this mission costs to start, for missions of which it is relevant.
         */
        public final int getCrownCost (ConfigManager cfgmgr)
        {
            // if this is a gate mission, return the cost, otherwise return 0
            return (this.requirement instanceof Gate) ?
                getProperties(cfgmgr).crownCost : 0;
        }

        /**
         * Returns the amount of prestige to award the player for completing this mission.
         */
        public final int getPrestigeValue (ConfigManager cfgmgr)
        {
            // getProperties substitutes the shared default when missionProps does not resolve.
            MissionPropertyConfig config = getProperties(cfgmgr);
            switch (prestige) {
            case LOW: return config.prestigeLow;
            case AVG: return config.prestigeAvg;
            case HIGH: return config.prestigeHigh;
            case MAX: return config.prestigeMax;
            // Not reached for the four current constants. A null prestige throws
            // NullPointerException at the switch instead.
            default: return 0;
            }
        }

        /**
         * Message key for the mission name; for example, id "abc" gives "m.abc".
         * MissionGroupConfig.nameKey uses the same prefix, so a group and a mission with equal ids
         * share a key.
         */
        public final String nameKey ()
        {
            return "m." + this.id;
        }

        /**
         * Callers get either literal text or a message key, depending on whether briefing is set.
         */
        public final String getBriefingText ()
        {
            if (this.briefing.length() > 0) {
                return this.briefing;
            }
            return "b." + this.id;
        }

        /**
         * Looks up "o." plus the id and falls back to "m.no_objective" when the bundle lacks that
         * key.
         */
        public final String getObjective (N msgs)
        {
            String key = "o." + this.id;
            return msgs.get(msgs.exists(key) ? key : "m.no_objective");
        }

        /** Same as {@link #getObjective}. */
        public final String getObjectiveText (N msgs)
        {
            return getObjective(msgs);
        }

        /**
         * Adds all item rewards that are valid for the completed difficulties to <code>rewards</code>.
         */
        public final void addRewards (
            ConfigManager cfgmgr,
            List<ConfigReference<ItemConfig>> rewards,
            @Nullable DungeonCodes.Difficulty completed,
            DungeonCodes.Difficulty current)
        {
            // A reward is added only if its difficulty is above completed (when given) and not
            // above current (when null, no upper bound). For example, with completed at ordinal 1
            // and current at ordinal 2, only rewards of ordinal 2 are added.
            for (Reward reward : this.rewards) {
                // skip rewards for difficulties already completed
                if ((completed != null) && (reward.difficulty).ordinal() <= completed.ordinal()) {
                    continue;
                }
                // add it if it is not above the current difficulty
                if (current == null || (reward.difficulty).ordinal() <= current.ordinal()) {
                    // Items go into the caller's list; nothing here clears it, so repeated calls
                    // accumulate.
                    SpawnTableConfig.addItemsFromTable(cfgmgr, reward.rewards, rewards);
                }
            }
        }

        /**
         * Returns the type name.
         */
        public String getTypeName ()
        {
            // Each concrete mission type overrides this with its own label; Original itself
            // reports an empty name.
            return "";
        }

        @Override
        public String toString ()
        {
            // Subclasses prefix this with their type label.
            return "[id=" + id + ", requirement=" + requirement.toString() + "]";
        }

        /**
         * Final, so every subclass shares it. It drops the cached properties, so the next
         * getProperties call resolves missionProps again.
         */
        @Override
        public final void invalidate ()
        {
            this.cachedProperties = null;
        }

        /**
         * An Original is already resolved; Derived follows its reference instead.
         */
        @Override
        public final Original resolve (ConfigManager cfgmgr)
        {
            return this;
        }

        /**
         * Returns the current mission properties, or resolves them if necessary.
         */
        private MissionPropertyConfig getProperties (ConfigManager cfgmgr)
        {
            // The cache is a SoftReference and may be cleared under memory pressure. A cleared
            // cache and a never-set cache both lead to resolving again.
            MissionPropertyConfig mpconfig = (this.cachedProperties == null) ?
                    null : this.cachedProperties.get();
            if (mpconfig == null) {
                mpconfig = cfgmgr.a(MissionPropertyConfig.class, this.missionProps);
                if (mpconfig == null) {
                    // The shared static default is cached too, so every mission without resolvable
                    // properties uses one instance. Changing its fields would affect all of them.
                    mpconfig = defaultProperties;
                }
                this.cachedProperties = new SoftReference<MissionPropertyConfig>(mpconfig);
            }
            return mpconfig;
        }

        /** The mission properties that this mission currently has. */
        @h
        private transient SoftReference<MissionPropertyConfig> cachedProperties;
    }

    /**
     * A mission that is gated by ranks.
     */
    public static class Rank extends Original
    {
        /** The rank restriction for this mission. */
        @c_2
        public RankRestriction rank = new RankRestriction();

        /** True if this mission can be repeated. */
        @c_2(iS = "r")
        public boolean repeatable = true;

        /** True if repeating this mission requires the player not to have the rescue camp
         * progress flag. */
        @c_2(iS = "r")
        public boolean rescueCamp = false;

        /** A named testgroup of which players must be a member to have access to this
         * mission. If empty, all players have access (as long as the other mission
         * restrictions allow it). */
        @c_2(iS = "t")
        public String test = "";

        /** True if players in the testgroup, else false if players not in the testgroup. */
        @c_2(iS = "t")
        public boolean inTest = true;

        /** An optional mission that the player must have already completed. */
        @c_2(jh = true)
        public MissionRestriction needMission;

        /**
         * Returns a textual representation of this RANK mission.
         */
        @Override
        public String toString ()
        {
            // For rank 3, subrank 2, this prints "RANK 3-2: [id=..., requirement=[gate]]".
            return "RANK " + this.rank.rank + "-" + this.rank.subrank + ": " + super.toString();
        }

        @Override
        public final String getTypeName ()
        {
            return "RANK";
        }

        @Override
        public final boolean isAllowed (
                ConfigManager cfgmgr, PlayerObject user, ServerObject server, long now)
        {
            // Every term must hold. First the support check passes. Next, either the mission is
            // repeatable with a requirement other than an Exchange (and, when rescueCamp is set,
            // the player lacks progress flag 4), or it is not yet completed. Then test access, the
            // rank restriction and any needed mission must pass. Last, the rank must be 10 or
            // below unless user.tokens.Cg() is true.
            return super.isAllowed(cfgmgr, user, server, now) &&
                    ((this.repeatable && this.requirement.isGateRequirement() &&
                    (!this.rescueCamp || !user.hasProgressFlag(4))) ||
                    !user.completedMissions.containsKey(this.id)) && // Must be repeatable or not completed
                    checkTestAccess(cfgmgr, user) && // has access to this mission test?
                    this.rank.check(user, server, now) && // correct progression level?
                    (this.needMission == null || this.needMission.check(user, server, now)) &&
                    // Must have needed mission, if any
                    (user.tokens.Cg() || this.rank.rank <= 10);
        }

        /**
         * Checks whether or not the user has access to this mission on the basis of testgroups.
         *
         * @return True if the user has access
         */
        public final boolean checkTestAccess (ConfigManager cfgmgr, PlayerObject user)
        {
            // Runs Original's support check with a null server and time 0. It then passes when
            // test is empty, when flag 2048 is set, or when membership in missionTests equals
            // inTest; with inTest false, only players outside the group pass.
            return (super.isAllowed(cfgmgr, user, null, 0) && // Passes the support restriction
                    (this.test.length() == 0 || user.isSet(2048)
                    || // Appropriate access rights
                    this.inTest == user.missionTests.contains(this.test)));
        }
    }

    /**
     * A mission that is activated by earning prestige.
     */
    public static class Prestige extends Original
    {
        /** If the mission is a daily mission. */
        @c_2(iS = "d")
        public boolean daily = true;

        /** If the mission can only be completed once. */
        @c_2(iS = "d")
        public boolean onceOnly = false;

        /** Requirements for the mission to be unlocked. */
        @c_2
        public Restriction[] restrictions = new Restriction[0];

        /**
         * Returns a textual representation of this PRESTIGE mission.
         */
        @Override
        public String toString ()
        {
            return "PRESTIGE: " + super.toString();
        }

        @Override
        public final String getTypeName ()
        {
            return "PRESTIGE";
        }

        @Override
        public final boolean isAllowed (
                ConfigManager cfgmgr, PlayerObject user, ServerObject server, long now)
        {
            // Daily missions that are not available are rejected before any other test runs.
            if (this.daily && !user.isMissionAvailable(this.id, now)) {
                return false;
            }
            return super.isAllowed(cfgmgr, user, server, now) &&
                    checkRestrictions(user, server, now);
        }

        /**
         * Needs a non-null server. Any disabled prefix that starts the id rejects the mission, and
         * an empty prefix therefore rejects every mission. After that, every restriction must
         * pass; an empty array passes.
         */
        public final boolean checkRestrictions (
                PlayerObject user, ServerObject server, long now)
        {
            // See if this mission is manually snuffed
            for (String disabledPrefix : server.disabledMissionPrefixes) {
                if (this.id.startsWith(disabledPrefix)) {
                    return false; // A prefix for this mission is disabled
                }
            }
            // Check restrictions
            for (Restriction requirement : restrictions) {
                if (!requirement.check(user, server, now)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * A grouped mission implementation.
     */
    public static abstract class Grouped extends Original
    {
        /** The group to which this mission belongs, if any. */
        @c_2
        public ConfigReference<MissionGroupConfig> group;

        /**
         * Returns the id of this mission's {@link MissionGroupConfig}, or null if nonsuch.
         */
        public final String getGroupId (ConfigManager cfgmgr)
        {
            // A null lookup result yields a null id.
            MissionGroupConfig config = cfgmgr.a(MissionGroupConfig.class, this.group);
            return (config == null) ? null : config.id;
        }

        /**
         * Returns the tier of this mission, or null if none.
         */
        public Tier getTier ()
        {
            // Only Expansion overrides this with its tier.
            return null;
        }
    }

    /**
     * An expansion mission that is only allowed if the player has unlocked a specific expansion.
     */
    public static class Expansion extends Grouped
    {
        /** The tier to which this mission belongs. */
        @c_2
        public Tier tier = Tier.TIER_1;

        /**
         * Returns a textual representation of this EXPANSION mission.
         */
        @Override
        public String toString ()
        {
            return "EXPANSION: " + super.toString();
        }

        @Override
        public final String getTypeName ()
        {
            return "EXPANSION";
        }

        @Override
        public final Tier getTier ()
        {
            return this.tier;
        }

        /**
         * Returns the id of the expansion the player must have unlocked: this mission's group.
         */
        public final String getRequiredExpansion (ConfigManager cfgmgr)
        {
            return getGroupId(cfgmgr);
        }

        @Override
        public final boolean isAllowed (
                ConfigManager cfgmgr, PlayerObject user, ServerObject server, long now)
        {
            // The expansion check runs before the support check. If the group does not resolve,
            // null is passed to expansions.contains.
            return user.expansions.contains(getGroupId(cfgmgr)) &&
                    super.isAllowed(cfgmgr, user, server, now);
        }
    }

    /**
     * A mission that is only allowed if the player has met all of its restrictions.
     */
    public static class Hidden extends Original
    {
        /** Other restrictions that must be true for this mission to be allowed. */
        @c_2
        public Restriction[] restrictions = new Restriction[0];

        /**
         * Returns a textual representation of this HIDDEN mission.
         */
        @Override
        public String toString ()
        {
            return "HIDDEN: " + super.toString();
        }

        @Override
        public final String getTypeName ()
        {
            return "HIDDEN";
        }

        @Override
        public final boolean isAllowed (
                ConfigManager cfgmgr, PlayerObject user, ServerObject server, long now)
        {
            // Every restriction must pass before the base support check runs. An empty array
            // leaves only that check.
            for (Restriction restriction : this.restrictions) {
                if (!restriction.check(user, server, now)) {
                    return false;
                }
            }
            return super.isAllowed(cfgmgr, user, server, now);
        }
    }

    /** Contains the reward information for a single difficulty. */
    public static class Reward extends DeepObject implements Exportable
    {
        /** The difficulty for which this reward is available. */
        @c_2
        public DungeonCodes.Difficulty difficulty = DungeonCodes.Difficulty.EASY;

        /** The config reference for the list of rewards. */
        @c_2(jh = true)
        public ConfigReference<SpawnTableConfig> rewards;
    }

    /**
     * A restriction that must be met for a mission to be available.
     */
    @e({ RankRestriction.class, RankRange.class, Schedule.class, EventRestriction.class,
        MissionRestriction.class })
    public static abstract class Restriction extends DeepObject implements Exportable
    {
        /**
         * Checks whether the restriction is satisfied for the user at the given time.
         */
        public abstract boolean check (PlayerObject user, ServerObject server, long now);
    }

    /**
     * Requires the player to be at least the given rank.
     */
    public static class RankRestriction extends Restriction
        implements Comparable
    {
        /**
         * The lower bound, compared together with subrank.
         */
        @c_2(ja = 0, iS = "r")
        public int rank;

        @c_2(ja = 0, iS = "r")
        public int subrank;

        @Override
        public boolean check (PlayerObject user, ServerObject server, long now)
        {
            return user.rank.aa(this.rank, this.subrank) >= 0;
        }

        /**
         * Orders by rank, then subrank; for example, 2-5 sorts before 3-0. Because Comparable is
         * raw, any other object type throws ClassCastException.
         */
        public int compareTo (Object other)
        {
            RankRestriction restriction = (RankRestriction) other;
            return ComparisonChain.start()
                                  .compare(this.rank, restriction.rank)
                                  .compare(this.subrank, restriction.subrank)
                                  .result();
        }
    }

    /**
     * Requires the player's rank to be within a range.
     */
    public static class RankRange extends RankRestriction
    {
        /**
         * The upper bound, paired with maxSubrank. check accepts a comparison result of zero here,
         * as it does for the lower bound.
         */
        @c_2(ja = 0, iS = "m")
        public int maxRank;

        @c_2(ja = 0, iS = "m")
        public int maxSubrank;

        /**
         * Both the inherited lower bound and this upper bound must hold.
         */
        @Override
        public final boolean check (PlayerObject user, ServerObject server, long now)
        {
            return super.check(user, server, now) &&
                    user.rank.aa(this.maxRank, this.maxSubrank) <= 0;
        }
    }

    /**
     * Requires the schedule to fall on the current day.
     */
    public static class Schedule extends Restriction
    {
        @c_2
        public ScheduleConfig.FixedDayInterval schedule = new ScheduleConfig.FixedDayInterval();

        @Override
        public final boolean check (PlayerObject user, ServerObject server, long now)
        {
            // Passes only when the next scheduled time after now falls on the same PseudoPlayer
            // day as now.
            long day = PseudoPlayer.getDay(this.schedule.getNextTime(now, false));
            return day == PseudoPlayer.getDay(now);
        }
    }

    /**
     * Requires an event to be running.
     */
    public static class EventRestriction extends Restriction
    {
        @c_2
        @q(EventConfig.class)
        public String event;

        @Override
        public final boolean check (PlayerObject user, ServerObject server, long now)
        {
            // An unset event never passes.
            if (this.event == null) {
                return false;
            }
            // An event missing from server.events also fails.
            DateRange range = server.events.get(this.event);
            return range != null && range.contains(now);
        }
    }

    /**
     * Requires the player to have completed a mission.
     */
    public static class MissionRestriction extends Restriction
    {
        /**
         * Id of a mission that must already be completed. check has no rank or time condition.
         */
        @c_2
        public String missionId = "";

        @Override
        public final boolean check (PlayerObject user, ServerObject server, long now)
        {
            return user.completedMissions.containsKey(this.missionId);
        }
    }

    /**
     * The requirement to start a mission.
     */
    @e({ Gate.class, Exchange.class, RandomChooseExchange.class, Conversation.class,
        GateConversation.class })
    public static abstract class Requirement extends DeepObject implements Exportable
    {
        /**
         * Returns whether this is a gate requirement.
         */
        public boolean isGateRequirement ()
        {
            // Every requirement counts as a gate unless it overrides this. Only Exchange and its
            // subclass return false, and that decides whether Rank missions may repeat.
            return true;
        }

        /**
         * Returns the difficulty icon to show given the completed difficulty.
         */
        public String getDifficultyIcon (DungeonCodes.Difficulty completed)
        {
            // The default icon, used by Exchange and Conversation.
            return DungeonCodes.Difficulty.HARD.getIcon();
        }
    }

    /**
     * A gate requirement.
     */
    public static class Gate extends Requirement
    {
        /** Whether or not to dissolve to the lab before starting the mission. */
        @c_2(iS = "g")
        public boolean dissolveToLab = false;

        /** Whether or not there is an objective. */
        @c_2(iS = "g")
        public boolean hasObjective = true;

        @Override
        public String toString ()
        {
            return "[gate]";
        }

        @Override
        public String getDifficultyIcon (DungeonCodes.Difficulty completed)
        {
            // use the completed difficulty's icon, or medium if none
            return Objects.firstNonNull(completed, DungeonCodes.Difficulty.MEDIUM).getIcon();
        }
    }

    /**
     * No gate exists for the mission, but a number of specific ingredients must be given.
     */
    public static class Exchange extends Requirement
    {
        /**
         * The ingredients required. If there are duplicates in the array, more than one of the
         * ingredient will be consumed.
         */
        @c_2
        public IngredientConfig[] ingredients = new IngredientConfig[0];

        /**
         * Returns the ingredients required. Default implementation returns the array.
         */
        public List<IngredientConfig> getIngredients (
                ConfigManager cfgmgr, PlayerObject user, long now, String mission)
        {
            // Arrays.asList gives a fixed-size view backed by the config array. Adding to it
            // throws, and set calls write through to the config.
            return Arrays.asList(this.ingredients);
        }

        /**
         * Final, so RandomChooseExchange is also not a gate.
         */
        @Override
        public final boolean isGateRequirement ()
        {
            return false;
        }

        @Override
        public String toString ()
        {
            return "exchange";
        }
    }

    /**
     * An exchange where certain ingredients are randomly chosen. Choosing ingredients is based
     * off the time, the knight id and the mission, so there will be some predictability.
     */
    public static class RandomChooseExchange extends Exchange
    {
        /**
         * Each entry adds its picks after the fixed ingredients.
         */
        @c_2
        public ChooseIngredients[] choose = new ChooseIngredients[0];

        @Override
        public final List<IngredientConfig> getIngredients (
                ConfigManager cfgmgr, PlayerObject user, long now, String mission)
        {
            // seed off time and knight id
            long seed = PseudoPlayer.getDay(now);

            // Copies the fixed ingredients so the added picks never touch the config array.
            List<IngredientConfig> ingredients = Lists.newArrayList(this.ingredients);
            // The same day, knight and mission id give the same seed, so a player sees the same
            // picks all day. A different day or mission changes them.
            Random rand = new Random(seed ^ user.knightId ^ mission.hashCode());

            // All entries draw from one Random in array order, so reordering choose changes every
            // later pick.
            for (ChooseIngredients choose : this.choose) {
                ingredients.addAll(choose.pickIngredients(cfgmgr, rand));
            }

            return ingredients;
        }
    }

    /**
     * Picks ingredients from a list of {@link RecipeConfig}s.
     */
    public static class ChooseIngredients extends DeepObject implements Exportable, Streamable
    {
        /** The recipes to choose from. */
        @c_2
        public RecipeConfig.RecipeConfigReference[] recipes =
            new RecipeConfig.RecipeConfigReference[0];

        /** The rarity to filter by. If -1, then no rarity filter is applied. */
        @c_2(ja = -1, jb = 5, iS = "r")
        public int rarity = -1;

        /** The number of ingredients to add from the given recipes. */
        @c_2(ja = 1, iS = "r")
        public int choose = 1;

        /**
         * Picks from the recipes a number of ingredients with the given rarity. The {@link
         * IngredientConfig} source of ingredients is used, not the resulting {@link ItemConfig}s.
         */
        public final List<IngredientConfig> pickIngredients (ConfigManager cfgmgr, Random rand)
        {
            // Sized for choose, although the result may end up empty.
            List<IngredientConfig> ingredients = Lists.newArrayListWithCapacity(choose);
            List<IngredientConfig> allIngredients = Lists.newArrayList();

            // References that fail to resolve are skipped.
            for (RecipeConfig.RecipeConfigReference ref : recipes) {
                RecipeConfig recipe = cfgmgr.a(RecipeConfig.class, ref.ref);
                RecipeConfig.Original config = (recipe == null) ? null : recipe.getOriginal(
                        cfgmgr);

                // filter by rarity, if necessary. otherwise, add right away
                if (config != null) {
                    // -1 disables the filter; any other value keeps only ingredients whose
                    // matchesRarity holds.
                    if (this.rarity != -1) {
                        for (IngredientConfig ingredient : config.getIngredients(cfgmgr)) {
                            if (ingredient.matchesRarity(cfgmgr, this.rarity)) {
                                allIngredients.add(ingredient);
                            }
                        }
                    } else {
                        Iterables.addAll(allIngredients, config.getIngredients(cfgmgr));
                    }
                }
            }

            Randoms randoms = Randoms.a(rand);

            // randomly select the number of choices we have
            for (int i = 0; i < choose && !allIngredients.isEmpty(); i++) {
                // pick a random ingredient
                ingredients.add(randoms.b(allIngredients, null));
            }

            // allIngredients never shrinks inside the loop, so the result holds either choose
            // picks or none at all.
            return ingredients;
        }
    }

    /**
     * The requirement for the mission to start is a conversation.
     */
    public static class Conversation extends Requirement
    {
        @c_2
        public ProjectXActionConfig.StartConversation conversation =
            new ProjectXActionConfig.StartConversation();

        @Override
        public String toString ()
        {
            return "conversation";
        }
    }

    /**
     * Still a Gate for crown cost and gate flags, but it always shows the hard icon.
     */
    public static class GateConversation extends Gate
    {
        @Override
        public String toString ()
        {
            return "[gate-conversation]";
        }

        @Override
        public final String getDifficultyIcon (DungeonCodes.Difficulty completed)
        {
            // always show the hard icon
            return DungeonCodes.Difficulty.HARD.getIcon();
        }
    }

    /**
     * A mission that is derived from another mission.
     */
    public static class Derived extends Implementation
    {
        /** The mission that we're deriving from. */
        @c_2(jh=true)
        public ConfigReference<MissionConfig> mission;

        /**
         * Resolves recursively, so a chain of derived missions resolves to its end. The references
         * must not form a cycle. Returns null if a reference does not resolve.
         */
        @Override
        public final Original resolve (ConfigManager cfgmgr)
        {
            MissionConfig config = cfgmgr.a(MissionConfig.class, this.mission);
            return (config == null) ? null : config.resolve(cfgmgr);
        }
    }

    /** The mission data to be used. */
    @c_2
    public Implementation implementation = new Rank();

    /** The default properties, when no properties is defined for a mission. */
    protected static MissionPropertyConfig defaultProperties = new MissionPropertyConfig();

    /**
     * Returns the fully-resolved original {@link Original} mission data.
     */
    public final Original resolve (ConfigManager cfgmgr)
    {
        // May return null when a Derived reference does not resolve.
        return this.implementation.resolve(cfgmgr);
    }

    @Override
    protected void fireConfigUpdated ()
    {
        // Clears cached properties before the superclass call, so anything that call triggers
        // reads freshly resolved properties.
        this.implementation.invalidate();
        super.fireConfigUpdated();
    }

    /** Orders missions by descending priority, then by id. */
    public static final Ordering<Original> priorityOrder = new Ordering<Original>() {
        // Higher priority comes first because the arguments are swapped; equal priorities sort by
        // ascending id. For example, priorities 5, 5, 2 with ids b, a, c sort as a, b, c.
        @Override
        public final int compare (Original left, Original right) {
            return ComparisonChain.start()
                                  .compare(right.priority, left.priority)
                                  .compare(left.id, right.id)
                                  .result();
        }
    };
}
