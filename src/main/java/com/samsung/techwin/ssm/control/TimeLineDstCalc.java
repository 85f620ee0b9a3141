package com.samsung.techwin.ssm.control;

import com.samsung.techwin.ssm.information.TIMELINE;
import com.samsung.techwin.ssm.information.TIMELINE.TimeType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Prepares a day's timeline for the clock view. */
public class TimeLineDstCalc {

	/**
	 * Keeps the entries that overlap [dayStart, dayEnd], clipped to it. On the DST end day an entry
	 * that starts in the DST pass (DST, DST1) and ends in the later pass (DST2, Normal) has its end
	 * moved one hour forward and relabelled DST, as the event list does, so start and end are on
	 * the same clock. The entries are changed in place; dstStart/dstEnd are null when DST is off.
	 */
	public static TIMELINE[] getDstTimeLine(TIMELINE[] list, GregorianCalendar dayStart, GregorianCalendar dayEnd,
			GregorianCalendar dstStart, GregorianCalendar dstEnd) {
		if (list == null) {
			return null;
		}
		boolean dstEndDay = dstEnd != null && dstEnd.get(Calendar.YEAR) == dayStart.get(Calendar.YEAR)
				&& dstEnd.get(Calendar.DAY_OF_YEAR) == dayStart.get(Calendar.DAY_OF_YEAR);
		ArrayList<TIMELINE> result = new ArrayList<TIMELINE>();
		for (TIMELINE t : list) {
			TimeType s = t.getStartTimeType();
			TimeType e = t.getEndTimeType();
			if (dstEndDay && (s == TimeType.DST || s == TimeType.DST1) && (e == TimeType.DST2 || e == TimeType.Normal)) {
				t.getEndTime().add(Calendar.HOUR_OF_DAY, 1);
				t.setEndTimeType(TimeType.DST);
			}
			if (t.getStartTime().compareTo(dayEnd) > 0 || t.getEndTime().compareTo(dayStart) < 0) {
				continue;
			}
			if (t.getStartTime().compareTo(dayStart) < 0) {
				t.getStartTime().setTime(dayStart.getTime());
			}
			if (t.getEndTime().compareTo(dayEnd) > 0) {
				t.getEndTime().setTime(dayEnd.getTime());
			}
			result.add(t);
		}
		return result.toArray(new TIMELINE[result.size()]);
	}
}
