package com.garrotia.projectx.admin.data;

import com.garrotia.admin.data.EditableConfigObject;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.c_2;
import com.garrotia.editor.e;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.config.SpawnTableConfig;
import com.garrotia.util.DateRange;
import com.garrotia.util.DeepObject;

/**
 * Configures the promo system.
 */
public class PromoConfigObject extends EditableConfigObject
{
    /**
     * The base promo class.  See the static subclasses for more specific definitions.
     */
    @e({ Login.class, IncreaseDrops.class, SessionTime.class })
    public static abstract class Promo extends DeepObject
        implements Exportable, Streamable
    {
        /**
         * The set of players that the promo should target.
         */
        @c_2
        public PlayerObject.PromoTarget promoTarget = PlayerObject.PromoTarget.ALL;

        /**
         * The promo code.
         */
        @c_2(jf = 25, iR = -3.0)
        public String promoCode = "";

        /**
         * The date range of the promo.
         */
        @c_2
        public DateRange dateRange = new DateRange();
    }

    /**
     * A promo delivered as mail.
     */
    public static abstract class Mail extends Promo
    {
        /**
         * The mail subject.
         */
        @c_2(iY = 30, jf = 50)
        public String subject = "";

        /**
         * The mail body.
         */
        @c_2(iY = 60, iZ = 4, jf = 8096)
        public String body = "";

        /** The reward to apply to the player. */
        @c_2
        public Reward reward = new Basic();
    }

    /**
     * A mail reward triggered by a login.
     */
    public static class Login extends Mail
    {
        /**
         * Whether the promo applies only once daily.
         */
        @c_2
        public boolean daily;

        /**
         * The username prefix of the users that the promo applies to.
         */
        @c_2
        public String usernamePrefix = "";
    }

    /** Base class for mail promos that sum up data. */
    public static abstract class DataSum extends Mail { }

    /** A mail promo based on total session time. */
    public static class SessionTime extends DataSum
    {
        /** The number of minutes of play required to gain the bonus. */
        @c_2(ja = 0.0)
        public int minutes;
    }

    /** Base class for promos with passive effects. */
    public static abstract class Passive extends Promo { }

    /** Increases drops for players. */
    public static class IncreaseDrops extends Passive
    {
        /** The crown heat modifier. */
        @c_2(ja = 1.0, jb = 3.0, jc = 0.01f)
        public float crownHeatModifier = 2f;

        /** The modifier for increasing drops. */
        @c_2(ja = 1.0, jb = 3.0, jc = 0.01f)
        public float dropModifier = 2f;

        /** The drop tag. */
        @c_2
        public String dropTag = "default";
    }

    /** Base definition for rewards in general. */
    @e({ Basic.class, Rank.class })
    public static abstract class Reward extends DeepObject
        implements Exportable, Streamable
    {
    }

    /** A reward that grants a spawn table. */
    public static class Basic extends Reward
    {
        /** The spawn table to grant. */
        @c_2(jh = true)
        public ConfigReference<SpawnTableConfig> rewards;
    }

    /**
     * Grants spawn tables by rank.
     */
    public static class Rank extends Reward
    {
        /** The spawn table entries by rank. */
        @c_2
        public RankSpawnTableEntry[] entries = new RankSpawnTableEntry[0];
    }

    /**
     * A spawn table paired with a rank.
     */
    public static class RankSpawnTableEntry extends DeepObject
        implements Exportable, Streamable
    {
        /** The rank. */
        @c_2(ja = 0.0)
        public int rank = 0;

        /** The spawn table to grant. */
        @c_2(jh = true)
        public ConfigReference<SpawnTableConfig> spawnTable;
    }

    /**
     * Configures a promo for Uplink.
     */
    public static class UplinkEntry extends DeepObject
        implements Exportable, Streamable
    {
        /** The promo code this is for. */
        @c_2(iY = 20, jj = true, iS = "a")
        public String promo;

        /** The id of the item pack. */
        @c_2(jj = true, iS = "a")
        public int packId;

        /** The date range. */
        @c_2(iS = "b")
        public DateRange dateRange;

        /** Whether this is a depot item. */
        @c_2(iS = "b")
        public boolean depot;
    }

    /** The Uplink promo entries. */
    @c_2(jj = true, jf = 0, je = Integer.MAX_VALUE)
    public UplinkEntry[] uplinks;

    /** The promos. */
    @c_2
    public Promo[] promos = new Promo[0];
}
