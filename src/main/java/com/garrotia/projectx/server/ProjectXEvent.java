/*
 * Defines the Panopticon event structures the server logs: player, session, level, update, shop,
 * crafting, upgrade, energy and progress records. Each concrete subclass carries an @Event name
 * with STRUCT type and public fields set once in its constructor. Fields marked @Index include the
 * shared timestamp, which is taken when the event object is created, and, for every PlayerEvent
 * subclass, the inherited playerId. PlayerEvent and ShopTransact have no @Event annotation of
 * their own and act as shared bases for the annotated subclasses.
 */
package com.garrotia.projectx.server;

import com.samskivert.util.StringUtil;
import com.garrotia.panopticon.common.event.EventType;
import com.garrotia.panopticon.common.event.annotations.Event;
import com.garrotia.panopticon.common.event.annotations.Index;

import java.util.Date;

/**
 * Represents an arbitrary ProjectX event.
 */
public abstract class ProjectXEvent
{
    public static class PlayerEvent extends ProjectXEvent
    {
        /** The id of the player involved in the event. */
        @Index public final int playerId;

        /**
         * Creates a new player event object for the specified player.
         */
        public PlayerEvent (int playerId)
        {
            this.playerId = playerId;
        }
    }

    /**
     * Logged when a new player creates an account.
     */
    @Event(name="projectx.server.PlayerCreated", type=EventType.STRUCT)
    public static class PlayerCreated extends PlayerEvent
    {
        /**
         * The only field beyond the inherited playerId and timestamp; it is stored exactly as
         * passed, with no check for null.
         */
        public final String username;

        public PlayerCreated (int playerId, String username)
        {
            super(playerId);
            this.username = username;
        }
    }

    /**
     * Logged when a player ends a session (logs out).
     */
    @Event(name="projectx.server.SessionEnded", type=EventType.STRUCT)
    public static class SessionEnded extends PlayerEvent
    {
        public final int secondsOnline;
        public final int secondsInTown;
        public final int secondsInDungeon;
        public final int crownsInDungeon;
        public final int lootCrownsInDungeon;
        public final boolean tutorial;
        public final boolean gateComplete;
        public final boolean madePurchase;
        public final boolean madeFriend;
        public final boolean sentToBilling;
        public final boolean drainedVapor;
        public final int vaporUsed;
        public final int crystalUsed;
        public final int tabEnergyPaid;
        /**
         * Unlike the other fields, levelsEntered and levelsCompleted are not final, so they can
         * still be changed after construction.
         */
        public int levelsEntered;
        public int levelsCompleted;

        /**
         * Seventeen positional parameters, many of them adjacent ints or booleans, so swapping two
         * compiles silently; call sites must follow this exact order.
         */
        public SessionEnded (
            int playerId, int secondsOnline, int secondsInTown, int secondsInDungeon,
            int crownsInDungeon, int lootCrownsInDungeon, boolean tutorial, boolean gateComplete,
            boolean madePurchase, boolean madeFriend, boolean sentToBilling, boolean drainedVapor,
            int vaporUsed, int crystalUsed, int tabEnergyPaid, int levelsEntered,
            int levelsCompleted)
        {
            super(playerId);
            this.secondsOnline = secondsOnline;
            this.secondsInTown = secondsInTown;
            this.secondsInDungeon = secondsInDungeon;
            this.crownsInDungeon = crownsInDungeon;
            this.lootCrownsInDungeon = lootCrownsInDungeon;
            this.tutorial = tutorial;
            this.gateComplete = gateComplete;
            this.madePurchase = madePurchase;
            this.madeFriend = madeFriend;
            this.sentToBilling = sentToBilling;
            this.drainedVapor = drainedVapor;
            this.vaporUsed = vaporUsed;
            this.crystalUsed = crystalUsed;
            this.tabEnergyPaid = tabEnergyPaid;
            this.levelsEntered = levelsEntered;
            this.levelsCompleted = levelsCompleted;
        }
    }

    /**
     * Logged when the server loads a level.
     */
    @Event(name="projectx.server.LevelLoaded", type=EventType.STRUCT)
    public static class LevelLoaded extends ProjectXEvent
    {
        public final String name;
        public final int load;

        public LevelLoaded (String name, int load)
        {
            // This is the same call the compiler would insert; the timestamp initializer runs
            // right after it, as it does in every subclass.
            super();
            this.name = name;
            this.load = load;
        }
    }

    /**
     * Logged during a getdown update.
     */
    @Event(name="projectx.server.GetdownProgress", type=EventType.STRUCT)
    public static class GetdownProgress extends ProjectXEvent
    {
        public final int percent;
        public final long remaining;

        public GetdownProgress (int percent, long remaining)
        {
            super();
            this.percent = percent;
            this.remaining = remaining;
        }
    }

    /**
     * Logged when a shop transaction occurs.
     */
    public static class ShopTransact extends PlayerEvent
    {
        @Index public final String name;
        public final int count;
        public final int cost;

        public ShopTransact (int playerId, String name, int count, int cost)
        {
            super(playerId);
            this.name = name;
            this.count = count;
            this.cost = cost;
        }
    }

    /**
     * Logged when an item is purchased.
     */
    @Event(name="projectx.server.Buy", type=EventType.STRUCT)
    public static class Buy extends ShopTransact
    {
        public Buy (int playerId, String name, int count, int cost)
        {
            super(playerId, name, count, cost);
        }
    }

    /**
     * Logged when an item is sold.
     */
    @Event(name="projectx.server.Sell", type=EventType.STRUCT)
    public static class Sell extends ShopTransact
    {
        public Sell (int playerId, String name, int count, int cost)
        {
            super(playerId, name, count, cost);
        }
    }

    /**
     * Logged when an item is crafted.
     */
    @Event(name="projectx.server.Craft", type=EventType.STRUCT)
    public static class Craft extends PlayerEvent
    {
        @Index public final String name;
        public final int cost;
        public final int energy;
        public final int variants;

        public Craft (int playerId, String name, int cost, int energy, int variants)
        {
            super(playerId);
            this.name = name;
            this.cost = cost;
            this.energy = energy;
            this.variants = variants;
        }
    }

    /**
     * Logged when an item upgrade is performed.
     */
    @Event(name="projectx.server.Upgrade", type=EventType.STRUCT)
    public static class Upgrade extends PlayerEvent
    {
        @Index public final String name;

        public Upgrade (int playerId, String name)
        {
            super(playerId);
            this.name = name;
        }
    }

    /**
     * Logged when the player's energy is changed by consuming a vapor or crystal item.
     */
    @Event(name="projectx.server.EnergyItem", type=EventType.STRUCT)
    public static class EnergyItem extends PlayerEvent
    {
        /**
         * Unlike the final vapor and crystal fields in SpendEnergy, these can be reassigned after
         * construction.
         */
        public int vapor;
        public int crystal;

        public EnergyItem (int playerId, int vapor, int crystal)
        {
            super(playerId);
            this.vapor = vapor;
            this.crystal = crystal;
        }
    }

    /**
     * Logged when energy is spent.
     */
    @Event(name="projectx.server.SpendEnergy", type=EventType.STRUCT)
    public static class SpendEnergy extends PlayerEvent
    {
        @Index public final int type;
        public final int vapor;
        public final int crystal;
        public final String description;

        public SpendEnergy (int playerId, int type, int vapor, int crystal, String description)
        {
            super(playerId);
            this.type = type;
            this.vapor = vapor;
            this.crystal = crystal;
            this.description = description;
        }
    }

    /**
     * Logged when a player makes progress.
     */
    @Event(name="projectx.server.PlayerProgress", type=EventType.STRUCT)
    public static class PlayerProgress extends PlayerEvent
    {
        public final int flag;

        public PlayerProgress (int playerId, int flag)
        {
            super(playerId);
            this.flag = flag;
        }
    }

    /** The time at which this event took place. */
    @Index public final Date timestamp = new Date();

    /**
     * StringUtil.fieldsToString builds the text from the object's own fields, so a subclass's
     * fields appear without each one overriding toString.
     */
    @Override // from Object
    public String toString ()
    {
        return StringUtil.fieldsToString(this);
    }
}
