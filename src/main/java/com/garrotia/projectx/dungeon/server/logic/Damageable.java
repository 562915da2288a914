package com.garrotia.projectx.dungeon.server.logic;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.data.ImmutableStatusModifiers;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.tudey.server.logic.Logic;

/**
 * Interface for entities capable of taking damage or healing.
 */
public interface Damageable extends BlocksDamage
{
    /**
     * Damages this entity.
     *
     * @param origin the origin of the damage application, if applicable.
     * @param damage the damage logic causing the damage, if applicable.
     * @param res the summary of the damage to apply.
     */
    public boolean damage (int timestamp, Vector2f origin, DamageLogic damage, DamageSummary res);

    /**
     * Heals this entity.
     *
     * @param source the entity causing the healing, if applicable.
     */
    public boolean heal (int timestamp, int resUnits, int resTypeId, Logic source);

    /**
     * Applies a status condition.
     */
    public boolean applyStatus (int timestamp, ConfigReference<StatusConditionConfig> condref, Logic source);

    /**
     * Clears status conditions.
     */
    public void clearStatus (int mask, int conditionMask);

    /**
     * Retrieves the status resistance of this entity.
     *
     * @param mask the status condition mask to resist.
     */
    public int getStatusResist (int mask);

    /**
     * Updates this entity's status modifiers.
     */
    public void updateStatusModifiers ();

    /**
     * Returns status modifiers, a shared instance.
     */
    public ImmutableStatusModifiers getStatusModifiers ();

    /**
     * Returns the damage mask of this entity.
     */
    public int getDamageMask ();

    /**
     * Is this entity still alive?
     */
    public boolean isAlive ();
}
