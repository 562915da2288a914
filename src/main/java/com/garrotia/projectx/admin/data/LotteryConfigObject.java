package com.garrotia.projectx.admin.data;

import com.garrotia.admin.data.EditableConfigObject;
import com.garrotia.editor.Editable;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.projectx.config.ScheduleConfig;
import com.garrotia.projectx.lottery.config.PrizeConfig;
import com.garrotia.util.DeepObject;

/**
 * Configures server-side lotteries.
 */
public class LotteryConfigObject extends EditableConfigObject
{
    /** Configures a lottery. */
    public static class Lottery extends DeepObject
        implements Exportable, Streamable
    {
        /** The lottery schedule. */
        @Editable
        public ScheduleConfig schedule = new ScheduleConfig.FixedInterval();

        /** The prize configuration. */
        @Editable
        public PrizeConfig prize = new PrizeConfig.Crowns();
    }

    /** The field name of the <code>lotteries</code> field. */
    public static final String LOTTERIES = "lotteries";
    // AUTO-GENERATED: FIELDS START
    /** The list of configured lotteries. */
    @Editable
    public Lottery[] lotteries = new Lottery[0];
    // AUTO-GENERATED: FIELDS END

    // AUTO-GENERATED: METHODS START
    /**
     * Requests that the <code>lotteries</code> field be set to the
     * specified value.
     */
    public void setLotteries (Lottery[] value)
    {
        // The old array reference is captured before the field changes so listeners receive both
        // values.
        Lottery[] ovalue = this.lotteries;
        requestAttributeChange(
            LOTTERIES, value, ovalue);
        // A shallow clone is stored, so the Lottery objects are shared with the caller.
        this.lotteries = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>lotteries</code> field be set to the specified value. The
     * local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients)
     * will apply the value change when they received the attribute
     * changed notification.
     */
    public void setLotteriesAt (Lottery value, int index)
    {
        // The index must be within the current array, or an exception is thrown before any event
        // is sent.
        Lottery ovalue = this.lotteries[index];
        requestElementUpdate(
            LOTTERIES, index, value, ovalue);
        // Only this slot changes; the other lotteries keep their current objects.
        this.lotteries[index] = value;
    }
    // AUTO-GENERATED: METHODS END
}
