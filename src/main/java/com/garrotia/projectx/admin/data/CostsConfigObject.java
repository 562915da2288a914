package com.garrotia.projectx.admin.data;

import com.garrotia.admin.data.ConfigObject;

/**
 * Configures item-related costs.
 */
public class CostsConfigObject extends ConfigObject
{
    /** The field name of the <code>coinExchangeFee</code> field. */
    public static final String COIN_EXCHANGE_FEE = "coinExchangeFee";

    /** The field name of the <code>guildFormationCrowns</code> field. */
    public static final String GUILD_FORMATION_CROWNS = "guildFormationCrowns";

    /** The field name of the <code>guildFormationEnergy</code> field. */
    public static final String GUILD_FORMATION_ENERGY = "guildFormationEnergy";

    /** The field name of the <code>elevatorCosts</code> field. */
    public static final String ELEVATOR_COSTS = "elevatorCosts";

    /** The field name of the <code>cheapElevatorCosts</code> field. */
    public static final String CHEAP_ELEVATOR_COSTS = "cheapElevatorCosts";

    /** The field name of the <code>gateSegmentCosts</code> field. */
    public static final String GATE_SEGMENT_COSTS = "gateSegmentCosts";

    /** The field name of the <code>baseMineralDepositCost</code> field. */
    public static final String BASE_MINERAL_DEPOSIT_COST = "baseMineralDepositCost";

    /** The field name of the <code>deeperMineralDepositCost</code> field. */
    public static final String DEEPER_MINERAL_DEPOSIT_COST = "deeperMineralDepositCost";

    /** The field name of the <code>gateSubsidyFeePercent</code> field. */
    public static final String GATE_SUBSIDY_FEE_PERCENT = "gateSubsidyFeePercent";

    /** The field name of the <code>mailFee</code> field. */
    public static final String MAIL_FEE = "mailFee";

    /** The field name of the <code>mailAttachFee</code> field. */
    public static final String MAIL_ATTACH_FEE = "mailAttachFee";
    // AUTO-GENERATED: FIELDS START
    /** The cost to exchange one coin, as a percentage of the coin's item cost. */
    public byte coinExchangeFee = 2;

    /** The number of crowns needed (and consumed) to form a new guild. */
    public int guildFormationCrowns = 1000;

    /** The amount of energy needed (and consumed) to form a new guild. */
    public int guildFormationEnergy = 500;

    /** The coin costs of various elevators. */
    public int[] elevatorCosts = {10};

    /** The coin costs of various "cheap" elevators that navigate through the intact floors. */
    public int[] cheapElevatorCosts = {5};

    /** The coin costs of various gate segments. */
    public int[] gateSegmentCosts = {0, 200, 500};

    /** When searching an entire floor, this is the baseline cost of searching a single deposit. */
    public int baseMineralDepositCost = -5;

    /** When searching an entire floor, this is the cost increase for each additional layer. */
    public int deeperMineralDepositCost = 15;

    /** The percentage of the quest reward in crowns to take from a player for subsidizing a gate. */
    public float gateSubsidyFeePercent = 0;

    /** The cost of mailing an item. */
    public int mailFee = 25;

    /** The coin cost of attaching an item to a piece of mail. */
    public int mailAttachFee = 75;
    // AUTO-GENERATED: FIELDS END

    // AUTO-GENERATED: METHODS START
    /**
     * Requests that the <code>coinExchangeFee</code> field be set to the
     * specified value.
     */
    public void setCoinExchangeFee (byte value)
    {
        // The fee is a byte, so only values from -128 to 127 fit; the default 2 means two percent
        // of the coin's item cost.
        byte ovalue = this.coinExchangeFee;
        requestAttributeChange(
            COIN_EXCHANGE_FEE, Byte.valueOf(value), Byte.valueOf(ovalue));
        this.coinExchangeFee = value;
    }

    /**
     * Requests that the <code>guildFormationCrowns</code> field be set
     * to the specified value.
     */
    public void setGuildFormationCrowns (int value)
    {
        int ovalue = this.guildFormationCrowns;
        requestAttributeChange(
            GUILD_FORMATION_CROWNS, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.guildFormationCrowns = value;
    }

    /**
     * Requests that the <code>guildFormationEnergy</code> field be set
     * to the specified value.
     */
    public void setGuildFormationEnergy (int value)
    {
        int ovalue = this.guildFormationEnergy;
        requestAttributeChange(
            GUILD_FORMATION_ENERGY, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.guildFormationEnergy = value;
    }

    /**
     * Requests that the <code>elevatorCosts</code> field be set to the
     * specified value.
     */
    public void setElevatorCosts (int[] value)
    {
        int[] ovalue = this.elevatorCosts;
        requestAttributeChange(
            ELEVATOR_COSTS, value, ovalue);
        // A clone is stored so later edits to the caller's array do not alter this config without
        // an event.
        this.elevatorCosts = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>elevatorCosts</code> field be set to the specified value.
     * The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients)
     * will apply the value change when they received the attribute
     * changed notification.
     */
    public void setElevatorCostsAt (int value, int index)
    {
        // The index must be within the current array; setting past the end throws instead of
        // growing the array.
        int ovalue = this.elevatorCosts[index];
        requestElementUpdate(
            ELEVATOR_COSTS, index, Integer.valueOf(value), Integer.valueOf(ovalue));
        // The element is written into the existing array, and the update event carries only that
        // index.
        this.elevatorCosts[index] = value;
    }

    /**
     * Requests that the <code>cheapElevatorCosts</code> field be set to
     * the specified value.
     */
    public void setCheapElevatorCosts (int[] value)
    {
        int[] ovalue = this.cheapElevatorCosts;
        requestAttributeChange(
            CHEAP_ELEVATOR_COSTS, value, ovalue);
        // A clone is stored so the caller keeps its own independent array.
        this.cheapElevatorCosts = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>cheapElevatorCosts</code> field be set to the specified
     * value. The local value will be updated immediately and an event
     * will be propagated through the system to notify all listeners that
     * the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setCheapElevatorCostsAt (int value, int index)
    {
        // The index must be within the current cheap elevator array; the array is never resized
        // here.
        int ovalue = this.cheapElevatorCosts[index];
        requestElementUpdate(
            CHEAP_ELEVATOR_COSTS, index, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.cheapElevatorCosts[index] = value;
    }

    /**
     * Requests that the <code>gateSegmentCosts</code> field be set to
     * the specified value.
     */
    public void setGateSegmentCosts (int[] value)
    {
        int[] ovalue = this.gateSegmentCosts;
        requestAttributeChange(
            GATE_SEGMENT_COSTS, value, ovalue);
        // The default gate segment costs are 0, 200 and 500 coins; a clone of the new array is
        // stored.
        this.gateSegmentCosts = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>gateSegmentCosts</code> field be set to the specified value.
     * The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients)
     * will apply the value change when they received the attribute
     * changed notification.
     */
    public void setGateSegmentCostsAt (int value, int index)
    {
        // The index must be within the current array; an out of range index throws before any
        // event.
        int ovalue = this.gateSegmentCosts[index];
        requestElementUpdate(
            GATE_SEGMENT_COSTS, index, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.gateSegmentCosts[index] = value;
    }

    /**
     * Requests that the <code>baseMineralDepositCost</code> field be
     * set to the specified value.
     */
    public void setBaseMineralDepositCost (int value)
    {
        int ovalue = this.baseMineralDepositCost;
        // The base cost defaults to -5, so with a deeper cost of 15 per layer, one, two and three
        // layers give -5, 10 and 25 if the cost grows linearly.
        requestAttributeChange(
            BASE_MINERAL_DEPOSIT_COST, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.baseMineralDepositCost = value;
    }

    /**
     * Requests that the <code>deeperMineralDepositCost</code> field be
     * set to the specified value.
     */
    public void setDeeperMineralDepositCost (int value)
    {
        int ovalue = this.deeperMineralDepositCost;
        // Each additional layer adds this amount to the base deposit cost.
        requestAttributeChange(
            DEEPER_MINERAL_DEPOSIT_COST, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.deeperMineralDepositCost = value;
    }

    /**
     * Requests that the <code>gateSubsidyFeePercent</code> field be set
     * to the specified value.
     */
    public void setGateSubsidyFeePercent (float value)
    {
        float ovalue = this.gateSubsidyFeePercent;
        // The percentage is a float and defaults to 0, so no crowns are taken unless it is raised.
        requestAttributeChange(
            GATE_SUBSIDY_FEE_PERCENT, Float.valueOf(value), Float.valueOf(ovalue));
        this.gateSubsidyFeePercent = value;
    }

    /**
     * Requests that the <code>mailFee</code> field be set to the
     * specified value.
     */
    public void setMailFee (int value)
    {
        int ovalue = this.mailFee;
        // The default mailing fee is 25, separate from the 75 coin fee for attaching an item.
        requestAttributeChange(
            MAIL_FEE, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.mailFee = value;
    }

    /**
     * Requests that the <code>mailAttachFee</code> field be set to the
     * specified value.
     */
    public void setMailAttachFee (int value)
    {
        int ovalue = this.mailAttachFee;
        // The attach fee applies on top of the mailing fee, so mailing with an attachment costs
        // 100 at the defaults.
        requestAttributeChange(
            MAIL_ATTACH_FEE, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.mailAttachFee = value;
    }
    // AUTO-GENERATED: METHODS END
}
