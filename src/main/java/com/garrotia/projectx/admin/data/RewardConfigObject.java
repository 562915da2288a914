package com.garrotia.projectx.admin.data;

import com.garrotia.admin.data.EditableConfigObject;
import com.garrotia.editor.Editable;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;

/**
 * Admin-editable reward settings; the plain int fields keep the reward ids shown as their
 * defaults, while only the DLC list carries an editor annotation.
 */
public class RewardConfigObject extends EditableConfigObject
{
    /**
     * One Steam DLC entry, exported for editing and streamed to clients, linking a Steam appId to
     * the reward it grants.
     */
    public static class SteamDLC implements Exportable, Streamable
    {
        /**
         * The Steam appId of the DLC.
         */
        @Editable(iS="a")
        public int appId;

        /**
         * The id of the reward granted for the DLC.
         */
        @Editable(iS="a")
        public int rewardId;

        /**
         * If true, then the player will not be marked as a buyer when they use this reward.
         */
        @Editable(iS="a")
        public boolean dontMarkAsBuyer;

        /**
         * The amount of energy included with the DLC.
         */
        @Editable(ja=0, iS="e")
        public int energy;

        /**
         * The entry's description.
         */
        @Editable(iS="e")
        public String desc = "";
    }

    /** The id of the reward for starter packs. */
    public int starterPackRewardId = 2;

    /** The id of the reward for party packs. */
    public int partyPackRewardId = 3;

    /** The id of the reward for steam referrals. */
    public int steamReferralRewardId = 4;

    /** The id of the reward for fifth steam referrals. */
    public int fifthSteamReferralRewardId = 5;

    /** The id of the reward for battle packs. */
    public int battlePackRewardId = 7;

    /** The id of the reward for battle royale packs. */
    public int battleRoyalePackRewardId = 8;

    /** The id of the reward for logging on. */
    public int logonRewardId;

    /** The id of the reward for newsletter. */
    public int newsletterRewardId = 22;

    /** The Steam DLCs and the rewards they grant. */
    @Editable
    public SteamDLC[] steamDLC = new SteamDLC[0];
}
