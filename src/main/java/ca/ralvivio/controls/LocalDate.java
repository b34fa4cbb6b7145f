/*
 * Represents a calendar day as a count of days since 1970, with day, month, year, weekday, week
 * number and month length worked out once from a shared Calendar and kept in final fields.
 * Instances come from static factories that go through a per-day cache, and deserialization
 * returns the cached instance too. The constructor, today and the with methods lock the shared
 * Calendar because each clears and repositions it.
 */
package ca.ralvivio.controls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings("serial")
public class LocalDate implements Comparable<LocalDate>, Serializable
{
    /**
     * Keyed by day number; it grows with each new day requested, and nothing in this class removes
     * entries.
     */
    private static final Map<Integer,LocalDate> cache = Collections.synchronizedMap(new HashMap<Integer,LocalDate>(200));
    public static final int MILLISECOND_PER_DAY = 24 * 60 * 60 * 1000;
    /**
     * Shared, mutable calendar for all field arithmetic; its zone starts as the default, and
     * today() switches it to localTimeZone for every later use, the constructor included.
     */
    private static final Calendar myCalendar = Calendar.getInstance();
	private static final long serialVersionUID = -6473602589676216798L;
    public static TimeZone localTimeZone = TimeZone.getDefault();
    private final int maxDay;

    /**
     * Returns the cached instance for the day number, constructing and storing one on first
     * request.
     */
    private static LocalDate getInstance( int dayFrom1970)
    {
    	LocalDate localDate = cache.get(dayFrom1970);
    	if (localDate == null)
    	{
    		localDate = new LocalDate(dayFrom1970);
    		cache.put(dayFrom1970, localDate);
    	}
    	return localDate;

    }
    /**
     * The day that the calendar shows, in its own time zone.
     */
    public static LocalDate fromCalendar(Calendar c)
    {
      // Adds the zone and DST offsets so the UTC day split falls at local midnight: 23:00 local in
      // a zone five hours behind UTC is already the next UTC day, and the offset moves it back to
      // its local day.
      return fromTimeInMillisUTC(c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET));
    }

    /**
     * Day of the given instant in UTC, as LocalDateFormat parses it.
     */
    public static LocalDate fromTimeInMillisUTC(long timeInMillis)
    {
    	// floorDiv rounds toward negative infinity, so -1 ms gives day -1 rather than day 0.
    	return fromDayFrom1970((int) Math.floorDiv(timeInMillis, MILLISECOND_PER_DAY));
    }

    public static LocalDate fromDayFrom1970(int dayFrom1970)
    {
    	return LocalDate.getInstance(dayFrom1970);
    }

    public static LocalDate fromTimeInMillis(long timeInMillis)
    {
    	// The day of that instant in myCalendar's zone, counted as the constructor counts it, also
    	// before 1970.
      return fromTimeInMillisUTC(timeInMillis + myCalendar.getTimeZone().getOffset(timeInMillis));
    }

    /**
     * Retourne une liste de LocalDate débutant avec start et allant à end
     */
    public static List<LocalDate> generateList(LocalDate start, LocalDate end)
    {
        List<LocalDate> dates = new ArrayList<LocalDate>();

        // Both ends are included; if start is after end the loop never runs and the list is empty.
        for(int i = start.dayFrom1970; i <= end.dayFrom1970; i++)
        {
            dates.add(getInstance(i));
        }
        return dates;
    }

    /**
     * Retourne une liste de dates correspondants à la semaine de dateInTheWeek
     */
    public static List<LocalDate> getDatesInTheWeek(LocalDate dateInTheWeek)
    {
        LocalDate firstDayOfWeek = LocalDate.getFirstDayOfWeek(dateInTheWeek);
        // withDay adds the day-of-month difference as days, so the seventh day may fall in the
        // next month.
        return generateList(firstDayOfWeek, firstDayOfWeek.withDay(firstDayOfWeek.day + 6));
    }


    public static LocalDate getFirstDayOfWeek(LocalDate dateInTheWeek)
    {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weeks start on Sunday: a
        // Wednesday (4) steps back 3 days, and a Sunday stays put.
        return fromDayFrom1970(dateInTheWeek.dayFrom1970 - dateInTheWeek.dayOfWeek + 1);
    }

    public static LocalDate today()
    {
    	long t;
    	synchronized (myCalendar)
    	{
    	    Date date = new Date();
            myCalendar.clear();
            myCalendar.setTimeZone(localTimeZone);
            myCalendar.setTime(date);
            myCalendar.set(Calendar.HOUR_OF_DAY, 0);
            myCalendar.set(Calendar.MINUTE, 0);
            myCalendar.set(Calendar.SECOND, 0);
            myCalendar.set(Calendar.MILLISECOND, 0);
             
            t = myCalendar.getTimeInMillis();
        }
    	
        // fromTimeInMillis adds back the offset of the same zone, so local midnight lands at the
        // start of its day number.
        return LocalDate.fromTimeInMillis(t);
    }

    /* state */
    public final byte day;
    public final int dayFrom1970;
    /**
     * dayOfWeek holds Calendar.DAY_OF_WEEK, month the 0-based Calendar.MONTH, and weekOfYear
     * follows the calendar's locale rules.
     */
    public final byte dayOfWeek;
    public final byte month;
    public final int year;
    public final byte weekOfYear;

    private LocalDate(byte day, int dayFrom1970, byte dayOfWeek, byte month, int year, int maxDay, byte weekOfYear)
    {
        this.day = day;
        this.dayFrom1970 = dayFrom1970;
        this.dayOfWeek = dayOfWeek;
        this.month = month;
        this.year = year;
        this.maxDay = maxDay;
        this.weekOfYear = weekOfYear;
    }

    private LocalDate(int dayFrom1970)
    {
    	synchronized(myCalendar)
    	{
	        // clear() resets the calendar to the epoch in its own zone, so adding dayFrom1970 days
	        // lands on local midnight of that day.
	        myCalendar.clear();
	        myCalendar.add(Calendar.DATE, dayFrom1970);
	        this.day = (byte) myCalendar.get(Calendar.DAY_OF_MONTH);
	        this.dayFrom1970 = dayFrom1970;
	        this.month = (byte) myCalendar.get(Calendar.MONTH);
	        this.year = myCalendar.get(Calendar.YEAR);
	        this.dayOfWeek = (byte) myCalendar.get(Calendar.DAY_OF_WEEK);
	        this.maxDay = myCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	        this.weekOfYear = (byte) myCalendar.get(Calendar.WEEK_OF_YEAR);
    	}
    }

    /**
     * Retourne l'instance en cache pour ce jour après désérialisation.
     */
    protected Object readResolve()
    {
    	// If no instance is cached yet, the deserialized values are stored without touching the
    	// shared calendar.
    	LocalDate localDate = cache.get(dayFrom1970);
    	if (localDate == null)
    	{
    		localDate = new LocalDate(day, dayFrom1970, dayOfWeek, month, year, maxDay, weekOfYear);
    		cache.put(dayFrom1970, localDate);
    	}
    	return localDate;
    }

    public boolean after(LocalDate date)
    {
    	if (compareTo(date)>0)
    		return true;

    	return false;
    }

    public boolean before(LocalDate date)
    {
    	if (compareTo(date)<0)
    		return true;

    	return false;
    }
    
    @Override
    public int compareTo(LocalDate o)
    {
        if (this.dayFrom1970 == o.dayFrom1970)
        {
            return 0;
        }
        // The sign of the difference gives the order: day 10 against day 7 returns 3.
        return dayFrom1970 - o.dayFrom1970;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LocalDate other = (LocalDate) obj;
        if (dayFrom1970 != other.dayFrom1970)
            return false;
        return true;
    }

    public int getMonthEnd()
    {
        return maxDay;
    }
    
    public int getMonth()
    {
    	return month;
    }
    
    public int getYear()
    {
    	return year;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + (dayFrom1970 ^ (dayFrom1970 >>> 32));
        return result;
    }

    public Calendar toCalendar()
    {
        // A fresh calendar in the default zone that shares no state with myCalendar.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.add(Calendar.DATE, dayFrom1970);
        return calendar;
    }

    /**
     * Instant of this day's midnight in the default time zone, as LocalDateFormat formats it.
     */
    public long toTimeInMillisUTC()
    {
        return toCalendar().getTimeInMillis();
    }

    @Override
    public String toString()
    {
        // Calendar months are 0-based, hence the +1.
        return year + "/" + (month + 1) + "/" + day + " " + dayFrom1970 + "ed";
    }

    public LocalDate withDay(int day)
    {
    	if (this.day == day)
    	{
    		return this;
    	}
    	LocalDate date;
    	synchronized (myCalendar)
		{
			myCalendar.clear();
			myCalendar.add(Calendar.DATE, dayFrom1970);
			// Moves by the day-of-month difference, so out-of-range days roll over: on the 5th,
			// withDay(35) moves 30 days forward.
			myCalendar.add(Calendar.DATE, day - this.day);
			// The lock is reentrant, and fromCalendar reads the time before any new instance's
			// constructor clears the same calendar.
			date = fromCalendar(myCalendar);
		}
        return date;
    }

    public LocalDate withMonth(int month)
    {
    	if (this.month == month)
    	{
    		return this;
    	}
    	LocalDate date;
    	synchronized (myCalendar)
		{
    		myCalendar.clear();
			myCalendar.add(Calendar.DATE, dayFrom1970);
			// Calendar.add clamps the day to the target month's length, so the 31st moved into a
			// 30-day month becomes the 30th.
			myCalendar.add(Calendar.MONTH, month - this.month);
			date = fromCalendar(myCalendar);
		}
        return date;
    }

    public LocalDate withYear(int year)
    {
    	if (this.year == year)
    	{
    		return this;
    	}
    	
    	LocalDate date;
    	synchronized (myCalendar)
		{
    		myCalendar.clear();
			myCalendar.add(Calendar.DATE, dayFrom1970);
			// The same clamping turns the 29th of February into the 28th in a common year.
			myCalendar.add(Calendar.YEAR, year - this.year);
			date = fromCalendar(myCalendar);
		}
        return date;
    }
}
