package com.garrotia.projectx.social.data;

import com.google.common.base.Objects;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.pvp.data.PvpKey;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;
import com.garrotia.whirled.zone.util.ZoneUtil;

/**
 * Describes the current location of a player.
 */
public abstract class Whereabouts
    extends SimpleStreamableObject
    implements Cloneable, DungeonCodes
{
    /**
     * Describes a player's offline status.
     */
    public static class Offline extends Whereabouts
    {
        @Override
        public String getDescription () {
            return "m.offline";
        }
        @Override
        public boolean isOnline () {
            return false;
        }
        @Override
        public boolean isSomewhere () {
            return false;
        }
        @Override
        public boolean equals (Object other) {
            // All Offline instances count as equal to each other.
            return other instanceof Whereabouts.Offline;
        }
    }

    /**
     * Contains the information required when a player is online.
     */
    public static class Online extends Whereabouts
    {
        /** The player's location, if any. */
        public String location;

        /** The player's zone id, if any. */
        public int zoneId;

        /** The player's instance id, if any. */
        public int instanceId;

        /**
         * Creates a new online whereabouts record.
         */
        public Online (String location, int zoneId, int instanceId) {
            this.location = location;
            this.zoneId = zoneId;
            this.instanceId = instanceId;
        }

        /**
         * Creates an uninitialized online whereabouts record.
         */
        public Online () {
        }

        @Override
        public String getDescription () {
            return location;
        }
        @Override
        public String getExtra () {
            // The instance id is shown only when the player is in one, and it is tainted so the
            // number isn't looked up as a key. Instance 7 gives "7".
            return MessageBundle.taint(isSomewhere() ? String.valueOf(instanceId) : "");
        }
        @Override
        public boolean isSomewhere () {
            // An instanceId of 0 means not in any instance. NOWHERE uses 0.
            return (instanceId != 0);
        }
        /**
         * Joinable requires being in an instance and not being in the exact zone and instance the
         * joiner is already in. Zone type 4 also requires the zone's id part to equal the joiner's
         * guild. Any other zone must be the joiner's current zone, last permanent zone or home
         * town zone.
         */
        @Override
        public boolean isJoinable (PlayerObject player, ServerObject server, long now) {
            // zone type 4 zones can only be joined by members of the owning guild
            return isSomewhere() && (player.zoneId != zoneId || player.instanceId != instanceId) &&
                    (ZoneUtil.zoneType(zoneId) != 4 ?
                     (player.zoneId == zoneId || player.lastPermanentZoneId == zoneId
                          || player.homeTown.getZoneId() == zoneId) :
                     ZoneUtil.zoneId(zoneId) == player.guildId);
        }
        @Override
        public boolean equals (Object other) {
            // Calls location.equals, so this record needs a non-null location.
            return other instanceof Whereabouts.Online && ((Whereabouts.Online)other).location.equals(location) &&
                ((Whereabouts.Online)other).zoneId == zoneId &&
                ((Whereabouts.Online)other).instanceId == instanceId;
        }
    }

    /** Describes a player currently in pvp. */
    public static class Pvp extends Whereabouts
    {
        /** The player's key. */
        public PvpKey key;

        /**
         * Creates a new PVP whereabouts.
         */
        public Pvp (PvpKey key) {
            this.key = key;
        }

        /**
         * Creates an uninitialized PVP whereabouts.
         */
        public Pvp () {
        }

        @Override
        public String getDescription () {
            // The PVP key's name is qualified with the "pvp" bundle, so it is translated from
            // there instead of the caller's bundle.
            return MessageBundle.compose("m.pvp", MessageBundle.qualify("pvp", key.getName()));
        }
        @Override
        public boolean equals (Object other) {
            return other instanceof Pvp && key.equals(((Pvp)other).key);
        }
        @Override
        public int hashCode () {
            // Relies on key being non-null, consistent with equals.
            return key.hashCode();
        }
    }

    /** Describes a party. */
    public static class Party extends Whereabouts
    {
        /** The party's name. */
        public String name;

        /** The party's gate id. */
        public int gateId;

        /** The party's floor. */
        public int floor;

        /** The party's wedge index. */
        public int wedgeIndex;

        /** The number of group members. */
        public int members;

        /** The maximum number of group members. */
        public int limit;

        /** The energy cost of entering the dungeon. */
        public int energy;

        /** If the party is a friend's invite only party, which friend. */
        public Name friend;

        /** If the party is an invite only guild party, which guild. */
        public int guildId;

        /** The party is invite only. */
        public boolean inviteOnly;

        /**
         * Checks whether a new member can be included in the party.
         */
        public boolean isOpen () {
            // For example, 3 members with a limit of 4 is open, and 4 of 4 is not.
            return (members < limit);
        }
        @Override
        public String getDescription () {
            return MessageBundle.qualify("dungeon", name);
        }
        @Override
        public String getExtra () {
            // The floor number is tainted and the whole message is qualified into the "dungeon"
            // bundle.
            return MessageBundle.qualify(
                "dungeon", MessageBundle.tcompose("m.floor", String.valueOf(floor)));
        }
        @Override
        public int getMembers () {
            return members;
        }
        @Override
        public int getLimit () {
            return limit;
        }
        @Override
        public int getEnergy () {
            return energy;
        }
        @Override
        public boolean isJoinable (PlayerObject player, ServerObject server, long now) {
            // Energy is evaluated at the given time, so the result can change as energy
            // regenerates.
            if (!isOpen() || player.getEnergy(now) < energy) {
                return false;
            }
            if (inviteOnly) {
                // An invite-only party admits the joiner if it belongs to a friend of the joiner
                // or to the joiner's guild.
                boolean canJoinFriend = friend != null && player.friends.containsKey(friend);
                boolean canJoinGuild = guildId != 0 && player.guildId == guildId;
                if (!(canJoinFriend || canJoinGuild)) {
                    return false;
                }
            }
            GateSummary gate = server.gates.get(gateId);
            // A gate unknown to the server makes the party unjoinable.
            return gate != null && gate.canAccess(player, floor);
        }

        @Override
        public boolean equals (Object other) {
            // gateId and wedgeIndex are not part of equality.
            return other instanceof Party && ((Party)other).name.equals(name) &&
                ((Party)other).floor == floor && ((Party)other).members == members &&
                ((Party)other).limit == limit && ((Party)other).energy == energy &&
                Objects.equal(((Party)other).friend, friend) && ((Party)other).guildId == guildId &&
                ((Party)other).inviteOnly == inviteOnly;
        }

        @Override
        public int hashCode () {
            // Hashes a subset of the fields compared in equals, so equal parties always hash
            // alike.
            return Objects.hashCode(name, floor, members, limit);
        }
    }

    /** The player is in a party playing a mission. */
    public static class Mission extends Party
    {
        /** The id of the mission. */
        public String missionId;

        /** Returns the id of the mission. */
        public String getShortName () {
            return missionId;
        }
    }

    /** The player is offline. */
    public static final Offline OFFLINE = new Offline();

    /** The player is online and somewhere that cannot be described. */
    public static final Online NOWHERE = new Online("", 0, 0);

    /**
     * Get a printable description of the player's whereabouts.
     */
    public abstract String getDescription ();

    /**
     * Get some extra information about the whereabouts (for example,
     * a floor number or instance id).
     */
    public String getExtra () {
        // Tainting the empty string keeps it from being looked up as a message key.
        return MessageBundle.taint("");
    }

    /**
     * Returns the number of group members (if applicable).
     */
    public int getMembers () {
        return 0;
    }

    /**
     * Returns the maximum number of group members (if applicable).
     */
    public int getLimit () {
        return 0;
    }

    /**
     * Returns the amount of energy needed to join (if applicable).
     */
    public int getEnergy () {
        return 0;
    }

    /**
     * Does this represent an online player?
     */
    public boolean isOnline () {
        return true;
    }

    /**
     * Is this player somewhere in particular?
     */
    public boolean isSomewhere () {
        return true;
    }

    /**
     * Is it possible for the given player to join the other player as they are currently
     * and have sufficient energy?
     */
    public boolean isJoinable (PlayerObject player, ServerObject server, long now) {
        return false;
    }

    @Override
    public Whereabouts clone () {
        try {
            // Works because this class implements Cloneable. Subclass fields such as a PvpKey or a
            // Name are shared with the copy.
            return (Whereabouts)super.clone();
        } catch (CloneNotSupportedException ce) {
            throw new AssertionError(ce); // won't happen
        }
    }
}
