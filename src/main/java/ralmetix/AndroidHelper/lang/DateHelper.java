/*
 * Offers static date helpers that share a Calendar-based approach in the default time zone. A
 * fixed-position parser reads "YYYY-MM-DD HH:MM:SS"-shaped text into a local Date. A deprecated
 * formatter replaces pattern tokens with field values, using the DATE_FIELDS table for the tokens
 * and FormatNumber for zero padding. Time-zone construction and day differences rely on
 * TimeDuration to split a millisecond span. differenceDays is the test the sync helper uses to
 * decide whether its period has passed.
 */
package ralmetix.AndroidHelper.lang;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateFormatUtils;

public class DateHelper {

    @Deprecated
    private static class DateFormatField {
        public DateFormatField(String fmt, int date_field) {
            this.fmt = fmt;
            this.date_field = date_field;
        }
        public String fmt;
        public int date_field;
    }

    /**
     * FormatDate scans these in array order. Because "dd" comes before "d", the two-letter token
     * is consumed first. "hh" maps to the 24-hour field and "d" to the day of the week.
     */
    private static DateFormatField DATE_FIELDS[] = new DateFormatField[] {
            new DateFormatField("hh", Calendar.HOUR_OF_DAY),
            new DateFormatField("dd", Calendar.DAY_OF_MONTH),
            new DateFormatField("M", Calendar.MONTH),
            new DateFormatField("d", Calendar.DAY_OF_WEEK),
            new DateFormatField("y", Calendar.YEAR),
            new DateFormatField("m", Calendar.MINUTE),
            new DateFormatField("s", Calendar.SECOND),
    };

    public static TimeZone getTimeZoneForOffsetMinutes(long offsetInMinutes) {
        String timezoneOffsetSign = "+";
        if (offsetInMinutes < 0) {
            timezoneOffsetSign = "-";
            // For -330, the sign becomes "-" and the value 330, so the format only ever receives
            // non-negative numbers.
            offsetInMinutes *= -1; // Switch to positive for further formatting
                                   // logic
        }
        // Minutes are converted to milliseconds, the unit TimeDuration takes.
        TimeDuration timezoneDuration = new TimeDuration(offsetInMinutes * 60 * 1000);
        String timezoneOffsetFormatted = String.format("GMT%1$s%2$02d:%3$02d", timezoneOffsetSign,
                timezoneDuration.getHours(), timezoneDuration.getMinutes());
        // TimeZone.getTimeZone returns the GMT zone for an ID it can't parse, rather than
        // throwing.
        return TimeZone.getTimeZone(timezoneOffsetFormatted);
    }

    public static Date StringToDateSeconds(String InputDate) {
		// A null argument throws NullPointerException here.
		if (InputDate.equals("")) {
			return null;
		}
		char[] year = new char[4];
		char[] month = new char[2];
		char[] day = new char[2];

		char[] hour = new char[2];
		char[] minute = new char[2];
		char[] seconds = new char[2];


		// Reads fixed positions, so the input needs at least 19 characters. Separator characters
		// are not checked, so a 'T' at index 10 also works. Shorter input throws
		// StringIndexOutOfBoundsException, and non-digit fields throw NumberFormatException.
		StringBuffer buf = new StringBuffer(InputDate);
		buf.getChars(0, 4, year, 0); // YYYY
		buf.getChars(5, 7, month, 0); // MM
		buf.getChars(8, 10, day, 0); // DD

		buf.getChars(11, 13, hour, 0); // HH
		buf.getChars(14, 16, minute, 0); // MM
		buf.getChars(17, 19, seconds, 0); // sec

		// The default time zone applies, so the fields are read as local time.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(new String(year)));
		// The input month is 1-based and Calendar's is 0-based, so "06" becomes 5.
		cal.set(Calendar.MONTH, Integer.parseInt(new String(month)) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(new String(day)));

		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(new String(hour)));
		cal.set(Calendar.MINUTE, Integer.parseInt(new String(minute)));
		cal.set(Calendar.SECOND, Integer.parseInt(new String(seconds)));
		// Milliseconds are zeroed so that equal strings produce equal Dates.
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTime();
	}

    @Deprecated
	public static String FormatDate(String fmt, Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		String res = fmt;
		String r = "";
		for (DateFormatField element : DATE_FIELDS) {
			// Only the first occurrence of each token is replaced: a pattern "yyyy" yields the
			// year followed by "yyy".
			int pos = res.indexOf(element.fmt);
			if (pos != -1) {
				int val = c.get(element.date_field);
				switch (element.date_field) {
				case Calendar.YEAR:
					r = FormatNumber(val, 4);
					break;
				case Calendar.MONTH:
					// Calendar months start at 0, so January prints "01".
					r = FormatNumber(val + 1, 2);
					break;
				default:
					// Covers the hour, day of month, day of week, minute and second. The day of
					// week runs from 1 for Sunday, so it prints "01" to "07".
					r = FormatNumber(val, 2);
					break;
				}
				res = res.substring(0, pos) + r
						+ res.substring(pos + element.fmt.length());
			}
		}
		return res;
	}

    @Deprecated
	public static String FormatNumber(long num, int digits) {
		String res = String.valueOf(num);
		// Left-pads with zeros, so 7 with 2 digits gives "07". Longer values are kept whole, so
		// 123 with 2 digits stays "123".
		while (res.length() < digits) {
			res = "0" + res;
		}
		return res;
	}

	/**
	 * Format a java.util.Date object as a string
	 * using the ISO 8601 date-time pattern and the default time-zone.
	 * @return the formatted string
	 */
    public static String formatToIso8601(Date date) {
        // A null date yields "" instead of throwing. The output includes the zone offset.
        return date != null ? DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(date) : "";
    }

    public static long differenceDays(Date date, Date date1){

    	// Positive when the first date is later. A null argument throws NullPointerException.
    	return new TimeDuration(date.getTime()-date1.getTime()).getDays();

    }

}
