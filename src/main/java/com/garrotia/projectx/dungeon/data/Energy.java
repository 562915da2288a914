package com.garrotia.projectx.dungeon.data;

import com.samskivert.util.ArrayUtil;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.ProjectXUtil;

/**
 * Information about a player's energy.
 */
public class Energy extends BasePartyMember
    implements ProjectXCodes
{
    /**
     * Used to store information about payers, such as the oid of the player
     * and whether or not they are riding full-body.
     */
    public static class Payer extends SimpleStreamableObject
    {
        /** The oid of the player to pay the cost, on encounter success. */
        public int playerOid;

        /** Set if the payer is riding in full-body mode. */
        public boolean fullRide;

        /**
         * Instantiates a payer entry from the given data.
         */
        public Payer (int playerOid, boolean fullRide)
        {
            this.playerOid = playerOid;
            this.fullRide = fullRide;
        }

        /**
         * Constructor for streaming.
         */
        public Payer ()
        {
        }
    }

    /** The energy stamp from which the player's vapor is computed. */
    public long energyStamp;

    /** The oids of players committed to pay the cost, according to energy, on
     * encounter success. */
    public Payer[] payers;

    /** The cost, in vapor, to revive this player. */
    public int reviveCost;

    /**
     * Create the initial energy state for the specified player and party
     * member id.
     */
    public Energy (PlayerObject player, int memberId, int reviveCost)
    {
        super(memberId);
        // The stamp is taken from the player's state at construction time. Vapor is later derived
        // from it and the time passed to getEnergy.
        energyStamp = player.getEnergyStamp(System.currentTimeMillis());
        // Starts with an empty array rather than null, so isPaid and the payer lookups work before
        // any payer is added.
        payers = new Payer[0];
        this.reviveCost = reviveCost;
    }

    /**
     * Blank constructor for unserialization.
     */
    public Energy ()
    {
    }

    /**
     * Returns whether the player can afford to pay since cost, given whether
     * they are paying, and their available vapor.
     */
    public boolean canAffordCost (long now, int cost)
    {
        // Once any payer is committed the cost counts as covered, whatever this member's own vapor
        // is.
        return isPaid() || (getEnergy(now) >= cost);
    }

    /**
     * Returns the amount of vapor available for this member at the specified
     * time.
     */
    public int getEnergy (long now)
    {
        return ProjectXUtil.computeVapor(this.energyStamp, now);
    }

    /**
     * Determines whether this member has sufficient payers to cover the encounter cost.
     */
    public boolean isPaid ()
    {
        // A single payer is enough. The size of the split share is not checked here.
        return payers.length > 0;
    }

    /**
     * Adds the specified player as a payer.
     */
    public void addPayer (int playerOid, boolean fullRide)
    {
        // Duplicates are not checked, so adding the same oid twice stores two entries and lowers
        // the per-payer cost.
        payers = ArrayUtil.append(payers, new Payer(playerOid, fullRide));
    }

    /**
     * Removes the specified payer.
     */
    public void removePayer (int payerOid)
    {
        // The index is not checked first. For an oid that is not a payer, getPayerIndex returns -1
        // and that -1 goes straight to splice.
        payers = ArrayUtil.splice(payers, getPayerIndex(payerOid), 1);
    }

    /**
     * Returns whether or not the given player is a payer.
     */
    public boolean isPayer (int payerOid)
    {
        return getPayer(payerOid) != null;
    }

    /**
     * Returns the payer info for the given player, or null if they are not
     * a payer.
     */
    public Payer getPayer (int payerOid)
    {
        int idx = getPayerIndex(payerOid);
        return idx == -1 ? null : payers[idx];
    }

    /**
     * Returns the index of the given payer in the {@link #payers} array, or
     * -1 if the payer is not present.
     */
    public int getPayerIndex (int payerOid)
    {
        for (int ii = 0; ii < payers.length; ii++) {
            if (payers[ii].playerOid == payerOid) {
                return ii;
            }
        }
        return -1;
    }

    /**
     * Gets the payer cost with the currently set of payers.
     */
    public int getPayerCost (int reviveCost)
    {
        // With no payers this divides by zero and throws ArithmeticException.
        return getPayerCost(reviveCost, payers.length);
    }

    /**
     * Gets the payer cost when counting the responding player as a payer.
     */
    public int getAdditionalPayerCost (int reviveCost)
    {
        return getPayerCost(reviveCost, payers.length + 1);
    }

    /**
     * Internal utility for computing the payer cost.
     */
    protected static int getPayerCost (int reviveCost, int numPayers)
    {
        // This is the ceiling of reviveCost / numPayers. For example, 10 across 3 payers gives 3 +
        // 1 = 4 each, so the payers together cover at least the full cost.
        return reviveCost / numPayers + (reviveCost % numPayers == 0 ? 0 : 1);
    }
}
