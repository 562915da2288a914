/*
 * Models the entries of a social feed: each event carries an id, the subject knight, that knight's
 * guild and a timestamp, and each concrete subclass adds its own payload and supplies a type, a
 * description and a duplicate test. The base class streams its four shared fields by hand after
 * the default pass, copies events by shallow clone, and turns the timestamp into a relative age.
 * The event id doubles as the set key and the default sort key, while session events add a summed
 * value, can be merged, and sort by knight instead.
 */
package com.garrotia.projectx.social.data;

import com.garrotia.export.Exportable;
import com.garrotia.io.ObjectInputStream;
import com.garrotia.io.ObjectOutputStream;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.pvp.data.PvpGame;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.util.MessageBundle;

import java.io.IOException;

public abstract class FeedEvent extends SimpleStreamableObject
        implements Exportable, DSet.Entry, Cloneable
{
    /**
     * One constant per concrete event class; getType reports it and the base group key is it.
     */
    public static enum Type {
        PROGRESS,
        ACHIEVEMENT,
        BOSS,
        GUILD_JOIN,
        GUILD_PROMOTE,
        SESSION_CROWNS,
        SESSION_LEVELS,
        SESSION_PVP,
        SESSION_PRESTIGE,
        RANK,
        ;
    }

    /**
     * Subclasses override this to treat an event of the same class with the same payload as a
     * repeat.
     */
    public boolean isDuplicate (FeedEvent o)
    {
        // By default no event counts as a duplicate of another.
        return false;
    }

    /**
     * Events sharing a key are grouped together; by default that is every event of the same type,
     * while the pvp session event groups by game instead.
     */
    public Object getGroupKey ()
    {
        return getType();
    }

    public final long getId ()
    {
        return eventId;
    }

    public final int getKnightId ()
    {
        return _knightId;
    }

    public abstract Type getType ();

    public final long getTimestamp ()
    {
        return timestamp;
    }

    /**
     * Orders events by id by default; session events sort by knight id instead.
     */
    public long getSortKey ()
    {
        return eventId;
    }

    /**
     * Takes the current time in the same milliseconds as the timestamp and picks the largest unit
     * that keeps the count small, returning a composed message with that count.
     */
    public final String timeAgo (long now)
    {
        // Whole minutes elapsed plus one, so an event from a few seconds ago reads as 1 minute; 90
        // minutes elapsed gives 91.
        int time = (int)((now - timestamp) / 60000 + 1);
        if (time < 60) {
            return MessageBundle.tcompose("m.minutes_ago", time);
        }

        // Integer division drops the remainder: 91 minutes becomes 1 hour, and 1801 minutes (30
        // hours) falls through to 1 day.
        time = time / 60;
        if (time < 24) {
            return MessageBundle.tcompose("m.hours_ago", time);
        }

        time = time / 24;
        if (time < 7) {
            return MessageBundle.tcompose("m.days_ago", time);
        }

        // Anything of 7 days or more is given in whole weeks, so 13 days still reads as 1 week.
        time = time / 7;
        return MessageBundle.tcompose("m.weeks_ago", time);
    }

    /**
     * Returns the text to show for the event; most subclasses compose it, but Progress returns a
     * bare key.
     */
    public abstract String getDescription ();

    public String getIcon ()
    {
        return "ui/icon/icon_128.png";
    }

    /**
     * Null means no colorizations; only the boss event returns some.
     */
    public ColorizationConfig[] getColorizations ()
    {
        return null;
    }

    // from Streamable
    public void writeObject (ObjectOutputStream out)
        throws IOException
    {
        // The shared fields are transient, so they are written explicitly after the default pass.
        out.defaultWriteObject();
        // Order is id, knight, guild, timestamp; readObject must read the same types in the same
        // order.
        out.writeLong(eventId);
        out.writeInt(_knightId);
        out.writeInt(_guildId);
        out.writeLong(timestamp);
    }

    // from Streamable
    public void readObject (ObjectInputStream ins)
        throws IOException, ClassNotFoundException
    {
        ins.defaultReadObject();
        eventId = ins.readLong();
        _knightId = ins.readInt();
        _guildId = ins.readInt();
        timestamp = ins.readLong();
    }

    /**
     * Get the unique identifier for this dobject.
     */
    public final Comparable<?> getKey ()
    {
        // The event id serves as the set key, so two events with the same id count as the same
        // entry.
        return eventId;
    }

    @Override
    public String toString ()
    {
        return getType().name();
    }

    /**
     * Shallow copy: the clone shares every object reference, subclass payloads included, with the
     * original.
     */
    public final FeedEvent copy ()
    {
        try {
            return (FeedEvent)super.clone();
        } catch (CloneNotSupportedException cnse) {
            // Cannot happen because the class implements Cloneable; the assertion keeps the
            // signature free of a checked exception.
            throw new AssertionError(cnse);
        }
    }

    @Override
    public Object clone ()
    {
        // Delegates to copy so clone and copy give the same result; the subclasses' overrides do
        // the same.
        return copy();
    }

    /** The unique id of this event. */
    protected transient Long eventId = Long.valueOf(0);

    /** The id of the knight who is the subject of this event.*/
    private transient int _knightId;

    /** The id of the knight's guild.*/
    private transient int _guildId;

    /** The event timestamp. */
    protected transient long timestamp;

    public static class RankEarned extends FeedEvent
    {
        @Override
        public final Type getType ()
        {
            return Type.RANK;
        }

        @Override
        public final String getDescription ()
        {
            // The rank number picks a title from the mission bundle, so rank 3 looks up
            // m.rank_title_3.
            String name = MessageBundle.I("mission", "m.rank_title_" + _rank);

            return MessageBundle.compose("m.rank_earned", name);
        }

        @Override
        public String toString ()
        {
            return super.toString() + ": " + _rank;
        }

        @Override
        public final String getIcon ()
        {
            return "ui/icon/social/mission-rank.png";
        }

        /**
         * Any other RankEarned with the same rank number counts as a repeat, whatever its knight
         * or id.
         */
        @Override
        public final boolean isDuplicate (FeedEvent event)
        {
            if (event instanceof RankEarned &&
                    ((RankEarned) event)._rank == _rank) {
                return true;
            }
            return false;
        }

        @Override
        public Object clone ()
        {
            return super.copy();
        }

        /** The rank the knight earned. */
        protected int _rank;
    }

    public static class GuildPromote extends FeedEvent
    {
        @Override
        public final Type getType ()
        {
            return Type.GUILD_PROMOTE;
        }

        @Override
        public final String getDescription ()
        {
            // Rank 2 would look up m.rank.2 in the guild bundle.
            String name = MessageBundle.I("guild", "m.rank." + _rank);

            return MessageBundle.compose("m.guild_promote", name);
        }

        @Override
        public String toString ()
        {
            return super.toString() + ": " + _rank;
        }

        @Override
        public final String getIcon ()
        {
            return "ui/icon/social/guild-promote.png";
        }

        @Override
        public final boolean isDuplicate (FeedEvent event)
        {
            if (event instanceof GuildPromote &&
                    ((GuildPromote) event)._rank == _rank) {
                return true;
            }
            return false;
        }

        @Override
        public Object clone ()
        {
            return super.copy();
        }

        /** The guild rank the knight was promoted to. */
        protected byte _rank;
    }

    public static class GuildJoin extends FeedEvent
    {
        @Override
        public final Type getType ()
        {
            return Type.GUILD_JOIN;
        }

        @Override
        public final String getDescription ()
        {
            // The guild name is tainted so it is passed as literal text, not as a key to
            // translate.
            return MessageBundle.compose("m.guild_join",
                    MessageBundle.taint(_guild));
        }

        @Override
        public String toString ()
        {
            return super.toString() + ": " + _guild;
        }

        @Override
        public final String getIcon ()
        {
            return "ui/icon/social/guild-join.png";
        }

        @Override
        public final boolean isDuplicate (FeedEvent event)
        {
            // Names are compared with equals on the other event's name, so that name must not be
            // null.
            if (event instanceof GuildJoin &&
                    ((GuildJoin) event)._guild.equals(_guild)) {
                return true;
            }
            return false;
        }

        @Override
        public Object clone ()
        {
            return super.copy();
        }

        /** The guild the knight joined. */
        protected String _guild;
    }

    public static class Boss extends FeedEvent
    {
        @Override
        public final Type getType ()
        {
            return Type.BOSS;
        }

        @Override
        public final String getDescription ()
        {
            // Passes the boss key prefixed with n. and with l. as the two arguments of the
            // composed message.
            return MessageBundle.compose("m.boss_desc", "n." + _bossKey,
                    "l." + _bossKey);
        }

        @Override
        public String toString ()
        {
            return super.toString() + ": " + _bossKey;
        }

        @Override
        public final boolean isDuplicate (FeedEvent event)
        {
            // The boss key is compared by value, and two null keys also match.
            if (event instanceof Boss &&
                    (_bossKey == null ? ((Boss)event)._bossKey == null
                            : _bossKey.equals(((Boss)event)._bossKey))) {
                return true;
            }
            return false;
        }

        @Override
        public final String getIcon ()
        {
            // Both the icon and the colorizations read from _icon, so it must be set before either
            // is asked for.
            return _icon.icon;
        }

        @Override
        public final ColorizationConfig[] getColorizations ()
        {
            return _icon.colorizations;
        }

        @Override
        public Object clone ()
        {
            return super.copy();
        }

        /** The key of the boss. */
        protected String _bossKey;
        protected PartyObject.ColorizedIcon _icon;
    }

    public static class Achievement extends FeedEvent
    {
        @Override
        public final Type getType ()
        {
            return Type.ACHIEVEMENT;
        }

        @Override
        public final String getDescription ()
        {
            // The achievement's own key is translated in the projectx bundle before being composed
            // into the message.
            return MessageBundle.compose("m.achievement",
                    MessageBundle.I("projectx", _achievement.key()));
        }

        @Override
        public String toString ()
        {
            return super.toString() + ": " + _achievement.toString();
        }

        @Override
        public final boolean isDuplicate (FeedEvent event)
        {
            if (event instanceof Achievement &&
                    ((Achievement) event)._achievement.equals(_achievement)) {
                return true;
            }
            return false;
        }

        @Override
        public final String getIcon ()
        {
            return _achievement.icon();
        }

        @Override
        public Object clone ()
        {
            return super.copy();
        }

        /** The achieved achievement. */
        protected com.garrotia.projectx.data.Achievement.Type _achievement;
    }

    public static class Progress extends FeedEvent
    {
        @Override
        public final Type getType ()
        {
            return Type.PROGRESS;
        }

        @Override
        public final String getDescription ()
        {
            String key;
            // Only codes 1, 2 and 4 have messages: 1 gives m.progress_tier_2, 2 gives
            // m.progress_tier_3, 4 gives m.progress_haven, and anything else, 3 included, gives
            // m.internal_error.
            switch (_progress) {
            case 1:
                key = "m.progress_tier_2";
                break;
            case 2:
                key = "m.progress_tier_3";
                break;
            case 4:
                key = "m.progress_haven";
                break;
            default:
                key = "m.internal_error";
                break;
            }

            // The key is returned untranslated, unlike the other descriptions.
            return key;
        }

        @Override
        public final boolean isDuplicate (FeedEvent event)
        {
            if (event instanceof Progress &&
                    ((Progress) event)._progress == _progress) {
                return true;
            }
            return false;
        }

        @Override
        public String toString ()
        {
            return super.toString() + ": " + _progress;
        }

        @Override
        public Object clone ()
        {
            return super.copy();
        }

        /** The achieved progress. */
        protected int _progress;
    }

    /**
     * Base for per-session tallies: each holds one int value that merge adds up, and these events
     * sort by knight.
     */
    public static abstract class SessionInt extends FeedEvent
    {
        @Override
        public String toString ()
        {
            return super.toString() + ": " + _value;
        }

        @Override
        public final long getSortKey ()
        {
            // Sorts by knight id instead of event id, so a knight's session events sort next to
            // one another.
            return getKnightId();
        }

        /**
         * Folds another tally into this one in place: for values 3 and 5 with ids 10 and 12, this
         * becomes value 8 with id 12 and the later of the two timestamps.
         */
        public final void merge (SessionInt other)
        {
            // Only the runtime class is checked; any other kind of session event is ignored and
            // leaves this one unchanged.
            if (!getClass().isInstance(other)) {
                return;
            }

            timestamp = Math.max(timestamp, other.timestamp);
            _value += other._value;
            // Keeping the larger id changes the set key, so the merged entry takes on the newer
            // event's identity.
            eventId = Long.valueOf(Math.max(eventId.longValue(), other.eventId.longValue()));
        }

        public final int getValue ()
        {
            return _value;
        }

        /**
         * Both labels are message keys in every subclass except the pvp one, whose stat label is
         * already translated.
         */
        public abstract String getTopLabel ();

        public abstract String getStatLabel ();

        @Override
        public Object clone ()
        {
            return super.copy();
        }

        /** The value for this session event, summed when events are merged. */
        protected int _value;
    }

    public static class SessionCrowns extends SessionInt
    {
        @Override
        public final Type getType ()
        {
            return Type.SESSION_CROWNS;
        }

        @Override
        public final String getDescription ()
        {
            return MessageBundle.tcompose("m.earned_crowns",
                    PseudoPlayer.formatAmount(_value));
        }

        @Override
        public final String getIcon ()
        {
            return "ui/icon/social/topcrown.png";
        }

        @Override
        public final String getTopLabel ()
        {
            return "m.crown_king";
        }

        @Override
        public final String getStatLabel ()
        {
            return "m.crowns";
        }
    }

    public static class SessionLevels extends SessionInt
    {
        @Override
        public final Type getType ()
        {
            return Type.SESSION_LEVELS;
        }

        @Override
        public final String getDescription ()
        {
            return MessageBundle.tcompose("m.levels_completed", _value);
        }

        @Override
        public final String getIcon ()
        {
            return "ui/icon/social/mostlevels.png";
        }

        @Override
        public final String getTopLabel ()
        {
            return "m.level_leader";
        }

        @Override
        public final String getStatLabel ()
        {
            return "m.levels";
        }
    }

    public static class SessionPvp extends SessionInt
    {
        @Override
        public final Type getType ()
        {
            return Type.SESSION_PVP;
        }

        @Override
        public final Object getGroupKey ()
        {
            // Groups by game, so tallies for different pvp games fall in separate groups rather
            // than one per type.
            return _pvp;
        }

        @Override
        public final String getDescription ()
        {
            // The count is tainted to pass through as literal text and the game name is translated
            // from the pvp bundle.
            return MessageBundle.compose("m.pvp_played",
                MessageBundle.taint(_value),
                MessageBundle.I("pvp", _pvp.getName()));
        }

        @Override
        public String toString ()
        {
            return super.toString() + " - " + _pvp.name();
        }


        @Override
        public final String getIcon ()
        {
            return _pvp.getIcon();
        }

        @Override
        public final String getTopLabel ()
        {
            return "m.coliseum_champion";
        }

        @Override
        public final String getStatLabel ()
        {
            return MessageBundle.I("pvp", _pvp.getName());
        }

        protected PvpGame _pvp;
    }

    /**
     * Session total of prestige earned, formatted as an amount like the crowns tally.
     */
    public static class SessionPrestige extends SessionInt
    {
        @Override
        public final Type getType ()
        {
            return Type.SESSION_PRESTIGE;
        }

        @Override
        public final String getDescription ()
        {
            return MessageBundle.tcompose("m.earned_prestige",
                    PseudoPlayer.formatAmount(_value));
        }

        @Override
        public final String getIcon ()
        {
            return "ui/icon/social/prestige.png";
        }

        @Override
        public final String getTopLabel ()
        {
            return "m.most_prestigious";
        }

        @Override
        public final String getStatLabel ()
        {
            return "m.prestige";
        }
    }
}
