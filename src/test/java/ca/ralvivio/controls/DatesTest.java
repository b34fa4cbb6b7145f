/*
 * Checks the pure date helpers, DateUtil, LocalDate and LocalDateFormat, without any widgets.
 * Cases cover text formats, ages, midnight values, 17-character data strings, day-number
 * arithmetic before 1970 and in other zones, and parsing. Tests that change the default time zone,
 * the default locale or LocalDate.localTimeZone put them back in finally blocks, so later tests
 * run with the original settings.
 */
package ca.ralvivio.controls;

import static org.junit.Assert.*;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class DatesTest {

	private static Calendar day(int y, int m, int d) {
		// The helper takes a one-based month and converts it for GregorianCalendar, which counts
		// from 0.
		return new GregorianCalendar(y, m - 1, d);
	}

	@Test
	public void dateUtilStringsAndAge() {
		// stoc adds dashes to a yyyyMMdd string, and non-date text passes through unchanged.
		assertEquals("2024-03-05", DateUtil.stoc("20240305"));
		assertEquals("abc", DateUtil.stoc("abc"));
		// Month 13 makes stod return null instead of rolling into the next year.
		assertNull(DateUtil.stod("20241305"));
		assertEquals(day(2024, 3, 5).getTime(), DateUtil.stod("20240305").getTime());
		// Twelve digits add hours and minutes, so 1430 gives hour 14.
		assertEquals(14, DateUtil.stod("202403051430").get(Calendar.HOUR_OF_DAY));
		assertEquals("20240305", DateUtil.dtos(DateUtil.ctod("2024/03/05")));
		// ctod accepts slashes, and it returns null for February 30.
		assertNull(DateUtil.ctod("2024-02-30"));
		assertEquals("2024-03-05", DateUtil.dtoc(day(2024, 3, 5)));
		// Age counts full years: born 2000-06-15, the age is 23 on 2024-03-01 and 24 on the
		// birthday itself.
		assertEquals(23, DateUtil.getAge(day(2000, 6, 15), day(2024, 3, 1)));
		assertEquals(24, DateUtil.getAge(day(2000, 6, 15), day(2024, 6, 15)));
		// A null birth date gives -1.
		assertEquals(-1, DateUtil.getAge(null, day(2024, 3, 1)));
		// Both bounds are inclusive at the low end: exactly 18 on 2018-01-01 is between 18 and 65.
		// Someone born in 1900 is 65 on 1965-01-01, yet that case is outside the range.
		assertTrue(DateUtil.isAgeBetween(day(2000, 1, 1), day(2018, 1, 1), 18, 65));
		assertFalse(DateUtil.isAgeBetween(day(1900, 1, 1), day(1965, 1, 1), 18, 65));
		// 605 minutes is 10 hours and 5 minutes.
		assertEquals("10:05", DateUtil.convertTimeToString(605, true));
		// Month names are one-based, and any number past 12 gives Inconnu.
		assertEquals("Mars", DateUtil.getMonthName(3));
		assertEquals("Inconnu", DateUtil.getMonthName(13));
		// Day names take Calendar's day constants.
		assertEquals("Lundi", DateUtil.getDOWName(Calendar.MONDAY));
	}

	@Test
	public void midnightHelpers() {
		Calendar c = new GregorianCalendar(2024, 2, 5, 14, 30, 12);
		// getTimeAtMidnight returns a new calendar, so c keeps its hour of 14.
		Calendar m = DateUtil.getTimeAtMidnight(c);
		assertEquals(0, m.get(Calendar.HOUR_OF_DAY));
		assertEquals(14, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(day(2024, 3, 5).getTimeInMillis(), DateUtil.getTimeAtMidnightInLong(c));
		// getTimeZero counts as having no time, while midnight of a real day does not.
		assertTrue(DateUtil.isNoTime(DateUtil.getTimeZero()));
		assertFalse(DateUtil.isNoTime(m));
	}

	@Test
	public void dataStringsHaveSeventeenCharacters() {
		// A data string is yyyyMMddHHmmssSSS. Missing time parts are padded with zeros up to 17
		// characters.
		assertEquals("20240305000000000", DateUtil.formatedStringToDataString("2024/03/05"));
		assertEquals("20240305140700000", DateUtil.formatedStringToDataString("2024/03/05 14:07"));
		assertEquals("20240305140709123", DateUtil.formatedStringToDataString("2024/03/05 14:07:09:123"));
		assertEquals("20240305000000000", DateUtil.localDateToDataString(LocalDate.fromCalendar(day(2024, 3, 5))));
		// The reverse conversion keeps only the date part and drops the time.
		assertEquals("2024/03/05", DateUtil.dataStringToFormatedStringDate("20240305140709123"));
	}

	@Test
	public void localDateValues() {
		LocalDate d = LocalDate.fromCalendar(day(2024, 1, 31));
		// assertSame shows that fromDayFrom1970 returns the very same cached instance.
		assertSame(d, LocalDate.fromDayFrom1970(d.dayFrom1970));
		assertEquals(2024, d.getYear());
		// getMonth is zero-based, so January is 0.
		assertEquals(0, d.getMonth());
		assertEquals(31, d.day);
		// withMonth(1) is February. Day 31 is clamped to 29 in 2024.
		assertEquals(29, d.withMonth(1).day);
		// Day 32 of January rolls over into 1 February instead of failing.
		assertEquals(LocalDate.fromCalendar(day(2024, 2, 1)), d.withDay(32));
		assertEquals(LocalDate.fromCalendar(day(2025, 1, 31)), d.withYear(2025));
		// February 29 taken back to 2024 then to day 28 gives 2024-02-28.
		assertEquals(LocalDate.fromCalendar(day(2024, 2, 28)), LocalDate.fromCalendar(day(2024, 2, 29)).withYear(2024).withDay(28));
		assertEquals(LocalDate.fromCalendar(Calendar.getInstance()), LocalDate.today());
		// before 1970, and in a zone ahead of UTC, the day is the calendar's own
		LocalDate eve = LocalDate.fromCalendar(day(1969, 12, 31));
		// 1969-12-31 is one day before the epoch, so its number is -1.
		assertEquals(-1, eve.dayFrom1970);
		// The 20th is 11 days earlier, giving -12.
		assertEquals(-12, eve.withDay(20).dayFrom1970);
		// Month 10 is November. Day 31 clamps to the 30th, which is 31 days before December 31,
		// giving -1 - 31 = -32.
		assertEquals(-32, eve.withMonth(10).dayFrom1970);
		// localTimeZone is static, so this zone ahead of UTC applies to every LocalDate call until
		// it is restored below.
		LocalDate.localTimeZone = TimeZone.getTimeZone("GMT+05:00");
		try {
			assertEquals(LocalDate.fromCalendar(Calendar.getInstance(LocalDate.localTimeZone)), LocalDate.today());
			// Even in that zone, day 32 stays exactly one day after January 31.
			assertEquals(d.dayFrom1970 + 1, d.withDay(32).dayFrom1970);
		} finally {
			LocalDate.localTimeZone = TimeZone.getDefault();
			LocalDate.today();
		}
		List<LocalDate> week = LocalDate.getDatesInTheWeek(d);
		assertEquals(7, week.size());
		// A week starts on Sunday. For Wednesday 2024-01-31 it starts on January 28.
		assertEquals(Calendar.SUNDAY, week.get(0).dayOfWeek);
		assertEquals(LocalDate.fromCalendar(day(2024, 1, 28)), week.get(0));
		// generateList includes both ends: January 31, February 1 and February 2 make 3 dates.
		assertEquals(3, LocalDate.generateList(d, d.withDay(33)).size());
		assertTrue(d.before(d.withDay(32)) && d.withDay(32).after(d));
		assertEquals(2024, d.toCalendar().get(Calendar.YEAR));
	}

	@Test
	public void localDateFormatRoundTripsInEveryTimeZone() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		try {
			// One zone is behind UTC and one is ahead, so a date that shifted by a day in either
			// direction would show up.
			for (String zone : new String[] { "America/Montreal", "Europe/Paris" }) {
				TimeZone.setDefault(TimeZone.getTimeZone(zone));
				assertEquals(zone, "20240305", LocalDateFormat.format(LocalDateFormat.parse("20240305", "yyyyMMdd"), "yyyyMMdd"));
				assertEquals(zone, "2024-03-05", LocalDateFormat.format(LocalDateFormat.parseWithFixedFormats("05/03/2024"), "yyyy-MM-dd"));
			}
		} finally {
			TimeZone.setDefault(saved);
		}
		LocalDate d = LocalDateFormat.parseWithFixedFormats("05/03/2024");
		assertEquals(2024, d.year);
		// The fixed formats read 05/03/2024 day first. month is zero-based, so 2 is March.
		assertEquals(2, d.month);
		assertEquals(5, d.day);
		// Six digits are read as two-digit year, month and day, giving 2001-02-03.
		assertEquals(LocalDate.fromCalendar(day(2001, 2, 3)), LocalDateFormat.parseWithFixedFormats("010203"));
		// A null date is formatted as an empty string.
		assertEquals("", LocalDateFormat.nullSafeFormat(null, "yyyy"));
		// a month name is read in the locale given, whatever the default one
		Locale savedLocale = Locale.getDefault();
		Locale.setDefault(Locale.ENGLISH);
		try {
			// The default locale is set to English, so reading the French month mars proves the
			// explicit locale is the one used.
			assertEquals(d, LocalDateFormat.parse("5 mars 2024", LocalDateFormat.TEXTUAL, Locale.FRENCH));
		} finally {
			Locale.setDefault(savedLocale);
		}
		// Month 13 and a seven-digit string must both throw ParseException instead of being
		// adjusted.
		for (String bad : new String[] { "20241305", "2024030" }) {
			try {
				LocalDateFormat.parse(bad, "yyyyMMdd");
				fail(bad);
			} catch (ParseException expected) {
			}
		}
		try {
			// Five digits match none of the fixed formats, so parsing throws.
			LocalDateFormat.parseWithFixedFormats("12345");
			fail();
		} catch (ParseException expected) {
		}
	}
}
