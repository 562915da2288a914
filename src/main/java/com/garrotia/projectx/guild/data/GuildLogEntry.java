package com.garrotia.projectx.guild.data;

import com.garrotia.io.Streamable;
import com.garrotia.opengl.renderer.Color4f;

/**
 * Represents an entry in the guild log.
 */
public class GuildLogEntry
    implements Streamable
{
    /**
     * Represents a category of log entries.
     */
    public enum Category
    {
        /**
         * Each category has its own color, and all alpha values are 1. The message key comes from
         * the lowercased name, so MEMBERSHIP gives "cat.membership".
         */
        MEMBERSHIP(new Color4f(0.86f, 0.86f, 0.44f, 1f)),
        TREASURY(new Color4f(0.86f, 0.44f, 0.86f, 1f)),
        STORAGE(new Color4f(0.44f, 0.86f, 0.86f, 1f)),
        ENERGY(new Color4f(0.44f, 0.86f, 0.44f, 1f)),
        UPKEEP(new Color4f(0.44f, 0.44f, 0.86f, 1f)),
        HALL(new Color4f(0.86f, 0.44f, 0.44f, 1f));

        /** The color of the category. */
        public final Color4f color;

        /**
         * Returns the message bundle entry for the category.
         */
        public final String getMsg ()
        {
            return "cat." + name().toLowerCase();
        }

        Category (Color4f color)
        {
            this.color = color;
        }
    }

    /**
     * Represents a type of log entry.
     */
    public enum Type
    {
        /**
         * Message keys come from the lowercased name, so MEMBER_ADDED gives "log.member_added".
         * Renaming a constant changes its bundle key.
         */
        MEMBER_ADDED(Category.MEMBERSHIP),
        MEMBER_REMOVED(Category.MEMBERSHIP),
        MEMBER_LEFT(Category.MEMBERSHIP),
        MEMBER_RANK_CHANGED(Category.MEMBERSHIP),
        MEMBER_AUTO_PROMOTED(Category.MEMBERSHIP),
        CROWNS_ADDED(Category.TREASURY),
        ITEM_DONATED(Category.TREASURY),
        ITEM_ADDED(Category.TREASURY),
        ITEM_REMOVED(Category.TREASURY),
        ENERGY_ADDED(Category.ENERGY),
        ENERGY_REMOVED(Category.ENERGY),
        UPKEEP_PAID(Category.UPKEEP),
        UPKEEP_DEFAULT(Category.UPKEEP),
        /**
         * The explicit rank is the minimum rank needed to view the entry. The storage entries use
         * the same ranks as the matching bags in GuildBagType: member 3, veteran 2, officer 1.
         */
        MEMBER_ITEM_ADDED(Category.STORAGE, (byte)3),
        MEMBER_ITEM_REMOVED(Category.STORAGE, (byte)3),
        VETERAN_ITEM_ADDED(Category.STORAGE, (byte)2),
        VETERAN_ITEM_REMOVED(Category.STORAGE, (byte)2),
        OFFICER_ITEM_ADDED(Category.STORAGE, (byte)1),
        OFFICER_ITEM_REMOVED(Category.STORAGE, (byte)1),
        /**
         * Shop entries need rank 2 and crafting needs rank 1, even though they fall under the
         * treasury category.
         */
        SHOP_PURCHASE(Category.TREASURY, (byte)2),
        SHOP_SALE(Category.TREASURY, (byte)2),
        EXPANSION_ADDED(Category.TREASURY, (byte)3),
        /**
         * Some hall changes are filed under TREASURY and others under HALL, so filtering by
         * category splits them.
         */
        EXPANSION_REMOVED(Category.HALL, (byte)3),
        THEME_CHANGED(Category.TREASURY, (byte)3),
        ENV_CHANGED(Category.TREASURY, (byte)3),
        ROOM_PLACED(Category.TREASURY, (byte)3),
        DOOR_PLACED(Category.TREASURY, (byte)3),
        ROOM_NAMED(Category.HALL, (byte)3),
        MOTD_CHANGED(Category.HALL, (byte)3),
        HALL_PUBLISHED(Category.HALL),
        ITEM_CRAFTED(Category.TREASURY, (byte)1),
        RENAMED(Category.MEMBERSHIP);

        /** The category of entry. */
        public final Category category;

        /** The rank required to view the entry. */
        public final byte requiredRank;

        /**
         * Returns the message bundle entry for the type.
         */
        public final String getMsg ()
        {
            return "log." + name().toLowerCase();
        }

        /**
         * With no rank given the required rank is 4, the same as the treasury bag, so these
         * entries are the least restricted.
         */
        Type (Category category)
        {
            this(category, (byte)4);
        }

        Type (Category category, byte requiredRank)
        {
            this.category = category;
            this.requiredRank = requiredRank;
        }
    }

    /** The unique id of this entry. */
    public long id;

    /** The type of entry. */
    public Type type;

    /** The name of the knight performing the action, if any. */
    public String knightName;

    /** The timestamp of the log entry. */
    public long when;

    /** The message arguments for the entry. */
    public String[] msgArgs;
}
