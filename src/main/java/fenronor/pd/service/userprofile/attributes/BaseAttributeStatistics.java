/*
 * Accumulates activity as hours and sample counts per day and per week, over at most 16 recent
 * weeks, and tests these totals against a category's period ranges. addSample updates a day, its
 * week and the running totals together. addWeek appends a new current week. matchesPeriods accepts
 * only if every range passes. Day ranges send the newest days to matchesWindow, and week or month
 * ranges check windows of weeks through matchesRecentWeeks and matchesRecentDays. Serialization
 * writes the fields by hand in a fixed order.
 */
package fenronor.pd.service.userprofile.attributes;

import fenronor.mobility.internal.PoiCategory;
import fenronor.mobility.internal.PoiPeriodRange;
import fenronor.pd.service.userprofile.config.poi.PoiPeriod;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class BaseAttributeStatistics implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Ordered oldest first; the last entry is the current week, which matchesPeriods reads first.
	 */
	LinkedList<Week>weeks = new LinkedList<Week>();
	double totalHours = 0;
	int sampleCount = 0;
	int dayCount = 0;
	/**
	 * Midnight on the first day of the week that holds the construction time, as computed by
	 * startOfWeek.
	 */
	private long startTime;
	
	public BaseAttributeStatistics(long time){
		weeks.add(new Week(time));
		this.startTime = startOfWeek(time);
	}
	
	/**
	 * Fields are written in the same order readObject reads them back, so changing one side alone
	 * breaks stored data.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException{
		out.writeObject(weeks);
		out.writeDouble(totalHours);
		out.writeInt(sampleCount);
		out.writeInt(dayCount);
		out.writeLong(startTime);
	}
	
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
		weeks = (LinkedList<Week>) in.readObject();
		totalHours = in.readDouble();
		sampleCount = in.readInt();
		dayCount = in.readInt();
		startTime = in.readLong();
	}

    /**
     * Used to decrypt string.
     */
    private static long decryptKey = -1704545918741352874L;

    /**
     * Decrypt string.
     *
     * @param original the string to decrypt
     * @return the decrypted string
     */
    private static String decryptString(final String original) {
        char[] in = original.toCharArray();
        char[] out = new char[in.length - 1];
        final char a = in[0];
        for (int i = 1; i < in.length; i++) {
            int b = i * a;
            int c = b ^ ((int) decryptKey);
            out[i - 1] = (char) (in[i] ^ c);
        }
        return new String(out);
    }

	public final boolean matchesPeriods(PoiCategory category) {
        // Ranges are checked in order, and the first rejected range returns false; an empty range
        // list yields true.
        for (PoiPeriodRange range : category.ranges) {
            boolean accept = true;
            int offset = range.endOffset;
            if (range.endPeriod.equals(PoiPeriod.DAY)) {
                ArrayList<Day> days;
                int daysCount = 1;
                // An extraOffset of zero means a single day; otherwise it counts days, or weeks
                // times 7, or months times 28, so extraOffset 2 with extraPeriod WEEK gives 14
                // days.
                if (range.extraOffset != 0) {
                    daysCount = range.extraOffset;
                    if(range.extraPeriod.equals(PoiPeriod.MONTH) && range.endPeriod.equals(PoiPeriod.DAY)){
                    	daysCount = range.extraOffset * 7 * 4;
                    }
                    else if(range.extraPeriod.equals(PoiPeriod.WEEK) && range.endPeriod.equals(PoiPeriod.DAY)){
                    	daysCount = range.extraOffset * 7;
                    }
                
                }
                days = new ArrayList<Day>(daysCount);
                boolean result = false;
                /*
                 * Firstly take the days from the last week object then go
                 * backwards.
                 */
                int countOfDaysToTheLastWeek = (weeks.size() - 1) * 7;
                // Tests only when enough days exist, for example with 3 weeks and current day
                // index 2 there are 3 + 14 = 17 days; otherwise result stays false and the range
                // fails.
                if (daysCount <= weeks.getLast().currentDayIndex() + 1 + countOfDaysToTheLastWeek) {
                    Day days_list[] = weeks.getLast().days;
                    // Days are collected newest first: today back through the current week, then
                    // each earlier week from its last day. matchesWindow runs when the list
                    // reaches exactly daysCount.
                    for (int i = weeks.getLast().currentDayIndex(); i >= 0; --i) {
                        days.add(days_list[i]);
                        if (days.size() == daysCount) {
                            result = result || matchesWindow(range, days);
                            break;
                        }
                    }
                    if (weeks.size() > 1) {
                        for (int i = weeks.size() - 2; i >= 0; --i) {
                            days_list = weeks.get(i).days;
                            for (int j = 6; j >= 0; --j) {
                                days.add(days_list[j]);
                                if (days.size() == daysCount) {
                                    result = result || matchesWindow(range, days);
                                    break;
                                }
                            }
                        }
                    }
                }
                accept = result;
            } else if (range.endPeriod.equals(PoiPeriod.MONTH) || range.endPeriod.equals(PoiPeriod.WEEK)) {
                int weeksCount;
                weeksCount = 1;
                // A month extra period with a week end period counts 4 weeks per month; otherwise
                // extraOffset is taken as a number of weeks, and ranges ending in any period other
                // than DAY, WEEK or MONTH keep accept true.
                if (range.extraOffset != 0) {
                    weeksCount = range.extraOffset;
                    if(range.extraPeriod.equals(PoiPeriod.MONTH) && range.endPeriod.equals(PoiPeriod.WEEK)){
                    	weeksCount = range.extraOffset << 2;
                    }
                }
                
                // Steps back through non-overlapping windows of endOffset weeks and stops at the
                // first failure; with 5 weeks, endOffset 2 and weeksCount 4, k 0 tests weeks 3–4
                // and k 2 tests weeks 1–2.
                for (int k = 0; k < weeksCount; k += offset) {
                    boolean result = false;
                    if (range.endPeriod.equals(PoiPeriod.WEEK)) {
                        // This bound keeps the start index, size minus k minus endOffset, at zero
                        // or above; a window that does not fit counts as failing.
                        if (range.endOffset + k <= weeks.size()) {
                            result = matchesRecentWeeks(range, weeks.size() - (k + 1));
                        }
                    } else if (range.endPeriod.equals(PoiPeriod.MONTH)){
                        // Addition binds before the shift, so this is (endOffset + k) * 4, the
                        // weeks needed with a month taken as 4 weeks, which keeps
                        // matchesRecentDays' start index non-negative.
                        if (range.endOffset + k << 2 <= weeks.size()) {
                            result = matchesRecentDays(range, weeks.size() - ((k << 2) + 1));
                        }
                    }
                    accept = result;
                    if (!accept) {
                        break;
                    }
                }
            }
            if (!accept) {
                return false;
            }
        }
        return true;
    }
	
	/**
	 * Checks that every consecutive run of endOffset days reaches the threshold.
	 */
	private static boolean matchesWindow(PoiPeriodRange range, ArrayList<Day> days) {
        boolean result = false;
        int startIndex = 0;
        boolean accept;
        // Windows start at index 0, the newest day, and do not overlap. Fewer than endOffset days,
        // or a start period other than SAMPLES or HOURS, gives false. Example: 14 days, endOffset
        // 7, startOffset 10 needs 10 samples in days 0–6 and also in days 7–13.
        while (startIndex + range.endOffset <= days.size()) {
            accept = false;
            final int endIndex = startIndex + range.endOffset;
            if (range.startPeriod.equals(PoiPeriod.SAMPLES)) {
                int sampleCount = 0;
                for (int i = startIndex; i < endIndex; ++i) {
                    sampleCount += days.get(i).sampleCount;
                }
                accept = sampleCount >= range.startOffset;
            } else if (range.startPeriod.equals(PoiPeriod.HOURS)) {
                double hours = 0;
                for (int i = startIndex; i < endIndex; ++i) {
                    hours += days.get(i).hours;
                }
                accept = hours >= range.startOffset;
            }
            if (accept) {
                startIndex += range.endOffset;
                result = true;
            } else {
                result = false;
                break;
            }
        }
        return result;
    }
	
    /**
     * Sums the 4 * endOffset weeks ending at weekIndex and compares the total samples or hours
     * with startOffset; other start periods return false.
     */
    private boolean matchesRecentDays(final PoiPeriodRange range, final int weekIndex) {
        int startIndex = weekIndex - (range.endOffset << 2) + 1;
        boolean accept = false;
        if (range.startPeriod.equals(PoiPeriod.SAMPLES)) {
            int sampleCount = 0;
            for (int i = weekIndex; i >= startIndex && weeks.get(i) != null; --i) {
                sampleCount += weeks.get(i).sampleCount;
            }
            accept = sampleCount >= range.startOffset;
        } else if (range.startPeriod.equals(PoiPeriod.HOURS)) {
            double hours = 0;
            for (int i = weekIndex; i >= startIndex && weeks.get(i) != null; --i) {
                hours += weeks.get(i).hours;
            }
            accept = hours >= range.startOffset;
        }
        return accept;
    }
    
    /**
     * Same as matchesRecentDays but over endOffset weeks, so weekIndex 4 and endOffset 2 sums
     * weeks 3 and 4.
     */
    private boolean matchesRecentWeeks(final PoiPeriodRange range, final int weekIndex) {
        int startIndex = weekIndex - range.endOffset + 1;
        boolean accept = false;
        if (range.startPeriod.equals(PoiPeriod.SAMPLES)) {
            int sampleCount = 0;
            for (int i = weekIndex; i >= startIndex && weeks.get(i) != null; --i) {
                sampleCount += weeks.get(i).sampleCount;
            }
            accept = sampleCount >= range.startOffset;
        } else if (range.startPeriod.equals(PoiPeriod.HOURS)) {
            double hours = 0;
            for (int i = weekIndex; i >= startIndex && weeks.get(i) != null; --i) {
                hours += weeks.get(i).hours;
            }
            accept = hours >= range.startOffset;
        }
        return accept;
    }
    
	/**
	 * timeStamp is added as a duration in milliseconds turned into hours, so 5,400,000 adds 1.5
	 * hours to the day, the week and totalHours; dayIndex must lie within the week's days.
	 */
	final void addSample(long timeStamp, Week week, int dayIndex) {
        int increase = 1;
        // A day is counted only while its hours are still zero before this sample adds to them.
        dayCount += week.days[dayIndex].hours == 0 ? increase : 0;
        week.dayCount += week.days[dayIndex].hours == 0 ? increase : 0;
        totalHours += (timeStamp / (1000d * 60.0d * 60.0d));
        week.days[dayIndex].hours += (timeStamp / (1000d * 60.0d * 60.0d));
        week.hours += (timeStamp / (1000d * 60.0d * 60.0d));
        week.days[dayIndex].sampleCount += increase;
        week.sampleCount += increase;
        sampleCount += increase;
    }

	final void addWeek(long timeStamp){
		// Once 16 weeks are held, the oldest is removed before appending, so every week index
		// shifts down by one.
		int maxWeeks = 16;
		if(weeks.size() == maxWeeks){
			weeks.removeFirst();
		}
		weeks.add(new Week(timeStamp));
	}
	/**
	 * Same conversion as addSample: 7,200,000 ms gives 2.0 hours.
	 */
	public static double millisToHours(final long millis) {
		return millis / (1000d * 60.0d * 60.0d);
	}
	
	/**
	 * Uses the default time zone and locale, whose first day of week decides which weekday the
	 * returned midnight falls on.
	 */
	public static long startOfWeek(final long time) {
		Date date = new Date();
		date.setTime(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(decryptString("").intern());
		sb.append(weeks.size());
		sb.append(decryptString("").intern());
		sb.append(decryptString("").intern());
		sb.append(dayCount);
		sb.append(decryptString("").intern());
		sb.append(decryptString("").intern());
		sb.append(totalHours);
		sb.append(decryptString("").intern());
		sb.append(decryptString("").intern());
		sb.append(sampleCount);
		sb.append(decryptString("").intern());
		for(Week w : weeks){
			sb.append(w.toString());
			sb.append(decryptString("").intern());
		}
		sb.append(decryptString("").intern());
		return sb.toString();
	}
}
