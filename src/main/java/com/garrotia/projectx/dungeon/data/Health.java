package com.garrotia.projectx.dungeon.data;

/**
 * Stores information about a player's health.
 */
public class Health extends BasePartyMember
{
    /** The maximum possible maximum health. */
    public static final int MAXIMUM_MAXIMUM = 3200;

    /** The minimum starting health in dungeons. */
    public static final int DUNGEON_MINIMUM = 200;

    /** The amount of health represented by each pip. */
    public static final int PIP_HEALTH = 40;

    /** The cap size, in pips. */
    public static final int CAP_SIZE = 10;

    /** The number of pips that are shown at any given time. */
    public static final int VISIBLE_PIPS = 20;

    /** The minimum level health. */
    public static final int LEVEL_MINIMUM = 120;

    /** The minimum health available on resurrection. */
    public static final int RESURRECT_MINIMUM = 40;

    /** The save throw value. */
    public static final int SAVE_THROW = 4;

    /** The current health of the member. */
    public int current;

    /** The maximum health available. */
    public int maximum;

    /** The maximum health bonus. */
    public int bonus;

    /**
     * Creates a new health object with the supplied parameters.
     */
    public Health (int memberId, int maximum, int bonus)
    {
        super(memberId);
        this.bonus = bonus;
        // The bonus is added here without the MAXIMUM_MAXIMUM cap that updateBonus applies, and
        // the member starts at full health.
        this.current = this.maximum = (maximum + bonus);
    }

    /**
     * Creates a health object for the supplied health member in a cloned party.
     */
    public Health (int memberId, Health old)
    {
        super(memberId);
        // Copies all three values, so the cloned member keeps any lost health.
        this.current = old.current;
        this.maximum = old.maximum;
        this.bonus = old.bonus;
    }

    /**
     * Blank constructor for unserialization.
     */
    public Health ()
    {
    }

    /**
     * Update the bonus for this health object. The maximum health is updated,
     * and current health is either augmented by any wild pips, or limited to
     * the new total. If there is no change, the method quietly returns.
     *
     * @return true if health is changed, false otherwise.
     */
    public boolean updateBonus (int newBonus, boolean wildPips)
    {
        if (this.bonus != newBonus) {
            int diff = newBonus - this.bonus;
            // The maximum is capped at MAXIMUM_MAXIMUM. After the cap it can drift from base plus
            // bonus, so later changes are applied as differences.
            this.maximum = Math.min(this.maximum + diff, MAXIMUM_MAXIMUM);
            // Only a bonus increase with wildPips adds current health. For example, current 200,
            // bonus 40 to 80: current becomes 240.
            if (wildPips && diff > 0) {
                this.current += diff;
            }
            // Always clamps afterward, so a lower bonus trims current down to the new maximum.
            this.current = Math.min(this.current, this.maximum);

            // Records the requested bonus even when the maximum was capped.
            this.bonus = newBonus;
            return true;
        }
        return false;
    }
}
