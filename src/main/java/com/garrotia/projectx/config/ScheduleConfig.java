package com.garrotia.projectx.config;

import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.projectx.util.ProjectXUtil;
import com.garrotia.util.DeepObject;

/**
 * Contains information about a recurring time of day.
 */
@EditorTypes({
	// FixedInterval is the only schedule type the editor offers.
	ScheduleConfig.FixedInterval.class
})
public abstract class ScheduleConfig extends DeepObject
	implements Exportable, Streamable
{
	/**
	 * Get the time at which the recurring event should occur.
	 */
	public abstract long getTime (long now, boolean next);

	/**
	 * Repeats at a regular interval from a specific date/time.
	 */
	public static class FixedInterval extends ScheduleConfig
	{
		/** The reference time.  Must contain date and time of day components. */
		@Editable
		public String referenceTime = "11/29/10 9:00 PM";

		/** The amount of time to elapse between periods. */
		@Editable
		public String interval = "1d";

		/**
		 * The next flag picks which occurrence relative to now is returned.
		 */
		@Override  // documentation inherited from ScheduleConfig
		public long getTime (long now, boolean next)
		{
			// The reference string is parsed again on every call, so editing the field takes
			// effect at once, but parsing happens each time.
			long referenceTime = ProjectXUtil.adjustReferenceTime(
							ProjectXUtil.parseDateTime(this.referenceTime), now);
			return ProjectXUtil.getActionTime(referenceTime,
							ProjectXUtil.parseDuration(interval), now, next);
		}
	}

	/**
	 * Repeats every so many whole days from a specific date/time.
	 */
	public static class FixedDayInterval extends ScheduleConfig
	{
		/** The reference time.  Must contain date and time of day components. */
		@Editable
		public String referenceTime = "11/29/10 9:00 PM";

		/** The number of days between periods. */
		@Editable(min=1)
		public int days = 1;

		@Override  // documentation inherited from ScheduleConfig
		public long getTime (long now, boolean next)
		{
			long reference = ProjectXUtil.adjustReferenceTime(
							ProjectXUtil.parseDateTime(this.referenceTime), now);
			return ProjectXUtil.getActionTime(reference, days * 24L * 60 * 60 * 1000, now, next);
		}

		/**
		 * Same as {@link #getTime}.
		 */
		public long getNextTime (long now, boolean next)
		{
			return getTime(now, next);
		}
	}
}
