package com.samsung.techwin.ssm.control;

import com.samsung.techwin.ssm.information.TIMELINE;
import com.samsung.techwin.ssm.information.TIMELINE.TimeType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Prepares a day's timeline for the clock view. */
public class TimeLineDstCalc {
	private static final long HOUR = 3600000L;
	private static final TimeType[] PASS = { TimeType.DST, TimeType.DST1, TimeType.DST2, TimeType.Normal };

	/**
	 * Keeps the entries that overlap [dayStart, dayEnd], clipped to it. On the DST end day each entry
	 * is read on one running clock (DST and DST1 times as they are, DST2 and Normal times an hour on)
	 * and cut where the repeated hour starts (dstEnd - 1 h), where its first pass ends (dstEnd) and
	 * where its second pass ends: the pieces are typed DST, DST1, DST2 and Normal, and DST2 and Normal
	 * pieces are given back in wall-clock time. For example 00:00 DST to 03:00 Normal gives 00:00-01:00
	 * DST, 01:00-02:00 DST1, 01:00-02:00 DST2 and 02:00-03:00 Normal. dstStart/dstEnd are null when
	 * DST is off.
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
			if (!dstEndDay) {
				clip(t, dayStart, dayEnd, result);
				continue;
			}
			long end = dstEnd.getTimeInMillis();
			long[] cut = { Long.MIN_VALUE, end - HOUR, end, end + HOUR, Long.MAX_VALUE };
			long s = onClock(t.getStartTime(), t.getStartTimeType()), e = onClock(t.getEndTime(), t.getEndTimeType());
			for (int i = 0; i < PASS.length; i++) {
				long ps = Math.max(s, cut[i]), pe = Math.min(e, cut[i + 1]);
				if (ps < pe || (s == e && s >= cut[i] && s < cut[i + 1])) {
					long back = i >= 2 ? HOUR : 0;
					TIMELINE p = new TIMELINE();
					p.setCameraUid(t.getCameraUid());
					p.setEventType(t.getEventType());
					p.setStartTime((GregorianCalendar) t.getStartTime().clone());
					p.getStartTime().setTimeInMillis(ps - back);
					p.setStartTimeType(PASS[i]);
					p.setEndTime((GregorianCalendar) t.getEndTime().clone());
					p.getEndTime().setTimeInMillis(pe - back);
					p.setEndTimeType(PASS[i]);
					clip(p, dayStart, dayEnd, result);
				}
			}
		}
		return result.toArray(new TIMELINE[result.size()]);
	}

	private static long onClock(GregorianCalendar time, TimeType type) {
		return time.getTimeInMillis() + (type == TimeType.DST2 || type == TimeType.Normal ? HOUR : 0);
	}

	private static void clip(TIMELINE t, GregorianCalendar dayStart, GregorianCalendar dayEnd, ArrayList<TIMELINE> result) {
		if (t.getStartTime().compareTo(dayEnd) > 0 || t.getEndTime().compareTo(dayStart) < 0) {
			return;
		}
		if (t.getStartTime().compareTo(dayStart) < 0) {
			t.getStartTime().setTime(dayStart.getTime());
		}
		if (t.getEndTime().compareTo(dayEnd) > 0) {
			t.getEndTime().setTime(dayEnd.getTime());
		}
		result.add(t);
	}
}
