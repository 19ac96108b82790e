/*
 * Date helpers for parsing with a given pattern and for counting whole days between two dates.
 */
package ar.com.seldato.pelmerix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	/**
	 * Returns null when the text does not match the pattern.
	 */
	public static Date getStringAsDate(String date, String pattern) {
		try {
			// A new SimpleDateFormat per call, in the default locale and time zone, so no
			// formatter is shared between threads.
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Whole days from one date to the other, negative when to is before from. 30 days and some
	 * hours give 30.
	 */
	public static int daysDiff(Date from, Date to) {
		// The division truncates towards zero, so -1.5 days gives -1, and a 23-hour day across a
		// clock change gives 0.
		return (int) ((to.getTime() - from.getTime()) / MILLIS_PER_DAY);
	}
}
