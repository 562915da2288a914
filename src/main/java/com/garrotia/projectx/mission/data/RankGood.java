/*
 * Wraps a shop good config with a rank, a featured flag and optional promo texts, and answers
 * questions about limits, sales and promos. PromoType chooses the message key and formats the time
 * left on a promotion. GoodPredicates supplies filters over RankGood values, and get picks one
 * depending on whether the shop is a dungeon shop.
 */
package com.garrotia.projectx.mission.data;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.equip.ItemUtils;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.util.N;

/**
 * Represents a shop good and its promotion details.
 */
public class RankGood extends SimpleStreamableObject
{
    public static enum PromoType
    {
        DEFAULT, NO_COUNTDOWN;
        
        /**
         * NO_COUNTDOWN maps to the basic promo key, and every other type maps to the countdown
         * key.
         */
        public final String getKey () 
        {
            switch(this) {
                case NO_COUNTDOWN: return "m.promo_basic";
                default: return "m.promo_countdown";
            }
        }

        public final boolean isCountdown () {
            switch (this) {
                case NO_COUNTDOWN: return false;
                default: return true;
            }
        }

        /**
         * The time is in milliseconds, and integer division truncates it. For DEFAULT, under 36
         * hours shows hours: 30h gives 30. Otherwise days are rounded up by one: 50h floors to 2
         * days and then shows 3. NO_COUNTDOWN returns null.
         */
        public final String formatCountdown (long time)
        {
            int days = (int) (time / (1000L * 60 * 60 * 24));
            switch (this) {
                case DEFAULT : 
                    int hours = (int) (time / (1000L * 60 * 60));
                    if (hours < 36) { 
                        return N.tcompose("m.promo_hours_left",
                            Integer.valueOf(hours));
                    } else { 
                        days++;
                        return  N.tcompose("m.promo_days_left", Integer.valueOf(days));
                    }
                default:
                    return null;
            }
        }
    }

    /**
     * These are raw predicates that cast their argument to RankGood, so passing any other type
     * throws ClassCastException.
     */
    public enum GoodPredicates implements Predicate
    {
        /**
         * Rejects only item goods whose item has this exact name. Every other good passes.
         */
        DUNGEON () {
            public final boolean apply (Object good) {
                RankGood rg = (RankGood)good;
                if ( rg.good instanceof GoodConfig.Item &&
                    "Rarity/Spark of Life".equals(
                    ((GoodConfig.Item)rg.good).item.getName())) {

                    return false;
                }
                return true;
            }
        }, 
        ON_SALE () {
            public final boolean apply (Object good) {
                RankGood rg = (RankGood)good;
                return rg.good.isOnSale();
            }
        },
        NOT_ON_SALE () {
            public final boolean apply (Object good) {
                RankGood rg = (RankGood)good;
                return !rg.good.isOnSale();
            }
        },
        SPECIAL () {
            public final boolean apply (Object good) {
                RankGood rg = (RankGood)good;
                return rg.isFeatured(); 
            }
        },
        NOT_SPECIAL () {
            public final boolean apply (Object good) {
                RankGood rg = (RankGood)good;
                return !rg.isFeatured(); 
            }
        },
        ;

        /**
         * A dungeon shop gets the DUNGEON filter. Any other shop keeps all goods.
         */
        public static Predicate<? super RankGood> get (boolean dungeonShop)
        {
            if (dungeonShop) {
                return DUNGEON;
            } else {
                return Predicates.alwaysTrue();
            }
        }
    }

    public GoodConfig good;

    public transient RankPair rank;

    public boolean special; 

    public String promoHeader;
    public String promoDetail;

    public RankGood (RankPair rank, GoodConfig config) {
        this.good = config;
        this.rank = rank;
    }

    /**
     * Leaves good null, so it must be set before hasLimit, isLimitReached or isFeatured is called,
     * because each of them dereferences it.
     */
    public RankGood () {
    }

    public final boolean hasLimit ()
    {
        if (good.getLimit() > 0) {
            return true;
        }
        return false;
    }

    public final boolean isLimitReached (PlayerObject plobj)
    {
        int limit = good.getLimit();

        // A limit of zero or less means there is no limit, so it is never reached. With a limit of
        // 3, owning 3 items of the good's type returns true.
        if (limit > 0 && limit <= ItemUtils.countItemsOfType(plobj.items, good.getItemKey())) {
            return true;
        }
        return false;
    }

    public final boolean isFeatured ()
    {
        // A good is featured when it is flagged special or is on sale.
        if (!special && !good.isOnSale()) {
            return false;
        }
        return true;
    }

    public final boolean hasPromo ()
    {
        // One non-null text is enough to count as a promo.
        if (promoHeader == null && promoDetail == null) {
            return false;
        }
        return true;
    }
}
