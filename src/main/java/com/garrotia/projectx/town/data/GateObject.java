package com.garrotia.projectx.town.data;

import com.google.common.collect.Multiset;
import com.garrotia.math.FloatMath;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.item.data.Mineral;
import com.garrotia.projectx.item.data.Muffin;

/**
 * The gate being added to.
 */
public class GateObject extends DObject
{
    // AUTO-GENERATED: FIELDS START
    /** The field name of the <code>coreCount</code> field. */
    public static final String CORE_COUNT = "coreCount";

    /** The field name of the <code>coreTotal</code> field. */
    public static final String CORE_TOTAL = "coreTotal";

    /** The field name of the <code>subtiers</code> field. */
    public static final String SUBTIERS = "subtiers";

    /** The field name of the <code>coreSubsidy</code> field. */
    public static final String CORE_SUBSIDY = "coreSubsidy";

    /** The field name of the <code>launchTime</code> field. */
    public static final String LAUNCH_TIME = "launchTime";
    // AUTO-GENERATED: FIELDS END

    /** The subtier for core materials. */
    public static final int CORE_SUBTIER = 6;

    /** The number of core materials that have been added. */
    public int coreCount;

    /** The total number of core materials the gate needs. */
    public int coreTotal;

    /** The information for each subtier still requiring materials. */
    public DSet<SubtierInfo> subtiers = DSet.newDSet();

    /** The total subsidy for the core. */
    public int coreSubsidy;

    /** The time of the gate's launch. */
    public long launchTime;

    /**
     * Checks whether the subtier can receive additional materials.
     */
    public boolean canAdd (int subtier)
    {
        // The core is open while it holds fewer than coreTotal materials; deposit sizes are
        // checked in the three-argument canAdd.
        if (subtier == CORE_SUBTIER) {
            return coreCount < coreTotal;
        }
        SubtierInfo info = subtiers.get(subtier);
        return info != null && info.remaining > 0;
    }

    /**
     * Checks whether and how the muffins can be added to the subtier.
     *
     * @param isAdmin if true, allows for additions beyond the subtier's total and core
     * materials beyond the gate's total
     */
    public boolean canAdd (int subtier, Multiset<Muffin> muffins, boolean isAdmin)
    {
        boolean full = !canAdd(subtier);
        // Admins may continue past a full subtier, but only with non-mineral muffins; see the loop
        // below.
        if (full && !isAdmin) {
            return false;
        }
        int minerals = 0, alloys = 0;
        for (Multiset.Entry<Muffin> entry : muffins.entrySet()) {
            if (entry.getElement() instanceof Mineral) {
                if (full) {
                    return false;
                }
                minerals += entry.getCount();
            } else {
                alloys += entry.getCount();
            }
        }
        if (subtier == CORE_SUBTIER) {
            // The core accepts minerals only, up to coreTotal. For example, with coreCount 8 and
            // coreTotal 10, two more fit and three do not.
            return alloys == 0 && minerals + coreCount <= coreTotal;
        }
        // A subtier missing from the set would throw here if isAdmin let execution get this far.
        SubtierInfo info = subtiers.get(subtier);
        // An admin may add to a subtier whose remaining count is zero or less, yet the minerals
        // are still limited by that count.
        return (info.remaining > 0 || isAdmin) && minerals <= info.remaining;
    }

    /**
     * Calculates the subsidy cost for the subtier.
     */
    public int calculateSubsidyCost (int subtier, ServerObject serverObj, int[] crowns)
    {
        // For example, a fee of 0.1 gives 1.1, so 5 remaining at 3 crowns costs ceil(16.5), which
        // is 17.
        float plusFee = 1f + serverObj.gateSubsidyFeePercent;
        int remaining = (subtier == CORE_SUBTIER) ?
            (coreTotal - coreCount) : subtiers.get(subtier).remaining;
        int total = 0;
        for (int ii = 0; ii < crowns.length; ii++) {
            if (crowns[ii] < 0) {
                // A negative crown amount is rejected outright; a zero amount adds nothing to the
                // total.
                throw new IllegalArgumentException();
            } else if (crowns[ii] > 0) {
                total += FloatMath.iceil(remaining * crowns[ii] * plusFee);
            }
        }
        return total;
    }

    /**
     * Calculates the crown cost for depositing the specified muffins into the subtier.
     */
    public int calculateCost (int subtier, ServerObject serverObj, Multiset<Muffin> muffins)
    {
        if (subtier == CORE_SUBTIER) {
            // Every core item costs the base price minus the core subsidy; size() counts
            // duplicates.
            return (serverObj.baseMineralDepositCost - coreSubsidy) * muffins.size();
        }
        SubtierInfo info = subtiers.get(subtier);
        // Each subtier deeper than the default one adds a fixed surcharge. For example, with a
        // default of 2 and a subtier of 4, the surcharge is twice the deeper cost.
        int tierCost = serverObj.deeperMineralDepositCost * (subtier - defaultSubtier());
        int cost = 0;
        for (Multiset.Entry<Muffin> entry : muffins.entrySet()) {
            if (entry.getElement() instanceof Mineral) {
                int subsidy = info.getSubsidy((Mineral)entry.getElement());
                cost += (serverObj.baseMineralDepositCost + tierCost - subsidy) * entry.getCount();
            } else {
                // Non-mineral muffins pay only the depth surcharge, with no base price and no
                // subsidy.
                cost += tierCost * entry.getCount();
            }
        }
        return cost;
    }

    /**
     * Calculates the crown cost for depositing one of the specified muffin into the subtier.
     */
    public int calculateCost (int subtier, ServerObject serverObj, Muffin muffin)
    {
        if (subtier == CORE_SUBTIER) {
            return serverObj.baseMineralDepositCost - coreSubsidy;
        }
        SubtierInfo info = subtiers.get(subtier);
        int tierCost = serverObj.deeperMineralDepositCost * (subtier - defaultSubtier());
        if (muffin instanceof Mineral) {
            int subsidy = info.getSubsidy((Mineral)muffin);
            return serverObj.baseMineralDepositCost + tierCost - subsidy;
        } else {
            return tierCost;
        }
    }

    /**
     * Returns the default subtier to display.
     */
    public int defaultSubtier ()
    {
        // This returns the first subtier, in set order, that still needs items; -1 means every
        // subtier is full.
        for (SubtierInfo info : subtiers) {
            if (info.remaining > 0) {
                return info.subtier;
            }
        }
        return -1;
    }

    // AUTO-GENERATED: METHODS START
    /**
     * Requests that the <code>coreCount</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setCoreCount (int value)
    {
        int ovalue = this.coreCount;
        requestAttributeChange(
            CORE_COUNT, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.coreCount = value;
    }

    /**
     * Requests that the <code>coreTotal</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setCoreTotal (int value)
    {
        int ovalue = this.coreTotal;
        requestAttributeChange(
            CORE_TOTAL, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.coreTotal = value;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>subtiers</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void addToSubtiers (SubtierInfo elem)
    {
        requestEntryAdd(SUBTIERS, subtiers, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>subtiers</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromSubtiers (Comparable<?> key)
    {
        requestEntryRemove(SUBTIERS, subtiers, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>subtiers</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void updateSubtiers (SubtierInfo elem)
    {
        requestEntryUpdate(SUBTIERS, subtiers, elem);
    }

    /**
     * Requests that the <code>subtiers</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setSubtiers (DSet<SubtierInfo> value)
    {
        requestAttributeChange(SUBTIERS, value, this.subtiers);
        DSet<SubtierInfo> clone = (value == null) ? null : value.clone();
        this.subtiers = clone;
    }

    /**
     * Requests that the <code>coreSubsidy</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setCoreSubsidy (int value)
    {
        int ovalue = this.coreSubsidy;
        requestAttributeChange(
            CORE_SUBSIDY, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.coreSubsidy = value;
    }

    /**
     * Requests that the <code>launchTime</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setLaunchTime (long value)
    {
        long ovalue = this.launchTime;
        requestAttributeChange(
            LAUNCH_TIME, Long.valueOf(value), Long.valueOf(ovalue));
        this.launchTime = value;
    }
    // AUTO-GENERATED: METHODS END
}
