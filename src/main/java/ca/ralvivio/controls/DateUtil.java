package ca.ralvivio.controls;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.validator.GenericValidator;

/**
 * Static helpers converting between Calendar, epoch millis, LocalDate and string forms.
 * Calendar.getInstance() uses the default time zone, so the same millis can give a different day
 * on another machine.
 */
public class DateUtil {
	
	/**
	 * Names are read from Messages once, at class load, so a later locale change does not refresh
	 * them.
	 */
	private final static String JANVIER = Messages.getString("DateText.Janvier"); //$NON-NLS-1$

	private final static String FEVRIER = Messages.getString("DateText.Fevrier"); //$NON-NLS-1$

	private final static String MARS = Messages.getString("DateText.Mars"); //$NON-NLS-1$

	private final static String AVRIL = Messages.getString("DateText.Avril"); //$NON-NLS-1$

	private final static String MAI = Messages.getString("DateText.Mai"); //$NON-NLS-1$

	private final static String JUIN = Messages.getString("DateText.Juin"); //$NON-NLS-1$

	private final static String JUILLET = Messages.getString("DateText.Juillet"); //$NON-NLS-1$

	private final static String AOUT = Messages.getString("DateText.Aout"); //$NON-NLS-1$

	private final static String SEPTEMBRE = Messages.getString("DateText.Septembre"); //$NON-NLS-1$

	private final static String OCTOBRE = Messages.getString("DateText.Octobre"); //$NON-NLS-1$

	private final static String NOVEMBRE = Messages.getString("DateText.Novembre"); //$NON-NLS-1$

	private final static String DECEMBRE = Messages.getString("DateText.Decembre"); //$NON-NLS-1$

	private final static String INCONNU = Messages.getString("DateText.Inconnu"); //$NON-NLS-1$

	private final static String DIMANCHE = Messages.getString("DateText.DIMANCHE"); //$NON-NLS-1$
	
	private final static String LUNDI = Messages.getString("DateText.LUNDI"); //$NON-NLS-1$
	
	private final static String MARDI = Messages.getString("DateText.MARDI"); //$NON-NLS-1$
	
	private final static String MERCREDI = Messages.getString("DateText.MERCREDI"); //$NON-NLS-1$
	
	private final static String JEUDI = Messages.getString("DateText.JEUDI"); //$NON-NLS-1$
	
	private final static String VENDREDI = Messages.getString("DateText.VENDREDI"); //$NON-NLS-1$
	
	private final static String SAMEDI = Messages.getString("DateText.SAMEDI"); //$NON-NLS-1$

	/** Time in millis marking a date that has no value */
	public static final long TIME_ZERO = -62167374000000L;

	public DateUtil() {
		super();
	}
	
	/**
	 * Returns today with ISO format yyyyMMdd
	 * @return the today date
	 */
	public static String getTodayInString() {
		return DateUtil.dtos(Calendar.getInstance()); 
	}	

	/**
	 * Converts date to char yyyy-MM-dd
	 * @param c the date
	 * @return yyyy-MM-dd
	 */
	public static String dtoc(Calendar c) {
		String s = "";
		if(c != null) {
			// MONTH is zero-based, hence the +1. The year is not padded. A null calendar gives "".
			// For example, 5 March 2024 gives "2024", DTOC_SEP, "03", DTOC_SEP, "05".
			s = new StringBuffer(10)
				.append(String.valueOf(c.get(Calendar.YEAR)))
				.append(DateText.DTOC_SEP)
				.append(padL(c.get(Calendar.MONTH) + 1, 2))
				.append(DateText.DTOC_SEP)
				.append(padL(c.get(Calendar.DAY_OF_MONTH), 2))
				.toString();
		}
		return s;
	}
	
	/**
	 * @param local
	 * @return the date at midnight of the same day, in millis
	 */
	public static long getTimeAtMidnightInLong(Calendar local) {
		return getTimeAtMidnight(local).getTimeInMillis();
	}
	
	/**
	 * Give the current time at midnight
	 * @return
	 */
	public static long getTodayAtMidnightInLong() {
		return getTimeAtMidnightInLong(Calendar.getInstance());
	}
	
	/**
	 * Give a date at midnight with the data of the given date
	 * The HH:MM:SS.sss is replace by 00:00:00.000 of that day
	 * @param date
	 * @return
	 */
	public static Calendar getTimeAtMidnight(Calendar date) {
		// The clone keeps the caller's calendar unchanged. A null date throws
		// NullPointerException.
		Calendar local = (Calendar) date.clone();
		local.set(Calendar.HOUR_OF_DAY, 0);
		local.set(Calendar.MINUTE, 0);
		local.set(Calendar.SECOND, 0);
		local.set(Calendar.MILLISECOND, 0);
		return local;
	}

	/**
	 * Give a date at midnight with the data of the given date
	 * The HH:MM:SS.sss is replace by 00:00:00.000 of that day
	 * @param local : REPLACED WITH ITSELF
	 */
	public static void setTimeAtMidnightNoClone(Calendar local) {
		// Mutates the caller's calendar. HOUR_OF_DAY rather than HOUR, so afternoon times also go
		// to 00.
		local.set(Calendar.HOUR_OF_DAY, 0);
		local.set(Calendar.MINUTE, 0);
		local.set(Calendar.SECOND, 0);
		local.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Method getTodayAtMidnight.
	 * @return Calendar
	 */
	public static Calendar getTodayAtMidnight() {
		final Calendar today = Calendar.getInstance();
		DateUtil.setTimeAtMidnightNoClone(today);
		return today;
	}
	
	/**
	 * Converts date to char yyyy-MM-dd
	 * @param l : date in long
	 * @return yyyy-MM-dd
	 */
	public static String dtoc(long l) {
		String s = "";
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(l);
		s = new StringBuffer(10)
			.append(String.valueOf(c.get(Calendar.YEAR)))
			.append(DateText.DTOC_SEP)
			.append(padL(c.get(Calendar.MONTH) + 1, 2))
			.append(DateText.DTOC_SEP)
			.append(padL(c.get(Calendar.DAY_OF_MONTH), 2))
		.toString();		
		return s;
	}
	
	/**
	 * @param l : date to be converted
	 * @return yyyy-MM-dd: HHHmm
	 */
	public static String ttoc(long l) {
		return DateUtil.ttoc(l, true);
	}

	/**
	 * @param l :
	 * @param showSeparator :
	 * @return yyyy-MM-dd: HHHmm if showSeparator is true, else yyyyMMddHHmm
	 */
	public static String ttoc(long l, boolean showSeparator) {
		return DateUtil.ttoc(l, showSeparator, false);
	}
	
	/**
	 * @param l
	 * @param showSeparator
	 * @param showSeconds
	 * @return yyyy-MM-dd: HHHmm if showSeparator is true, else yyyyMMddHHmm,
	 * followed by ss if showSeconds is true
	 */
	public static String ttoc(long l, boolean showSeparator, boolean showSeconds) {
		String s = "";
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(l);
		// For 5 March 2024 14:07:09, separators give "2024" DTOC_SEP "03" DTOC_SEP "05: 14H07", no
		// separators give "202403051407", and showSeconds appends "09".
		s = new StringBuffer(10)
			.append(String.valueOf(c.get(Calendar.YEAR)))
			.append(showSeparator ? DateText.DTOC_SEP : "")
			.append(padL(c.get(Calendar.MONTH) + 1, 2))
			.append(showSeparator ? DateText.DTOC_SEP : "")
			.append(padL(c.get(Calendar.DAY_OF_MONTH), 2))
			.append(showSeparator ? ": " : "")
			.append(padL(c.get(Calendar.HOUR_OF_DAY), 2))
			.append(showSeparator ? "H" : "")
			.append(padL(c.get(Calendar.MINUTE), 2))
			.toString();
		if(showSeconds) {
			s += padL(c.get(Calendar.SECOND), 2);
		}
		return s;
	}

	/**
	 * Converts date to char yyyyMMdd
	 * @param c the date
	 * @return yyyyMMdd
	 */
	public static String dtos(Calendar c) {
		String s = "";
		if(c != null) {
			s = String.valueOf(c.get(Calendar.YEAR)) +  
					padL(c.get(Calendar.MONTH) + 1, 2) + 
					padL(c.get(Calendar.DAY_OF_MONTH), 2);
		}
		return s;
	}
	
	/**
	 * Converts date to char yyyyMMdd keeping only the last nDays characters
	 * @param c the date to be truncated
	 * @return the last nDays characters of yyyyMMdd
	 */
	public static String dtos(Calendar c, int nDays) {
		String s = "";
		if (c != null) {
			s = String.valueOf(c.get(Calendar.YEAR)) +
					padL(c.get(Calendar.MONTH) + 1, 2) + 
					padL(c.get(Calendar.DAY_OF_MONTH), 2);
			// nDays must be 0 to 8, or substring throws. This assumes a four-digit year. For
			// example, nDays 4 on "20240305" gives "0305".
			s = s.substring(8 - nDays);
		}
		return s;
	}

	/**
	 * Converts the STRING yyyyMMdd or yyyyMMddHHmm to date
	 * @param s the string
	 * @return the date, or null if the string is not valid
	 */
	public static Calendar stod(String s) {
		Calendar c = null;
		// Strict validation runs first, so parse never returns null here and values such as month
		// 13 are rejected. Length 8 picks yyyyMMdd, otherwise yyyyMMddHHmm.
		if(!GenericValidator.isBlankOrNull(s)) {
			if(GenericValidator.isDate(s, "yyyyMMdd",true)
					|| GenericValidator.isDate(s, "yyyyMMddHHmm",true)) {
				String format = (s.length() == 8) ? "yyyyMMdd" : "yyyyMMddHHmm";
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				c = new GregorianCalendar();
				Date d = sdf.parse(s, new ParsePosition(0));
				c.setTime(d);
			}
		}
		return c;
	}	
	
	/**
	 * Converts ISO format yyyyMMdd to yyyy-MM-dd
	 * Returns the string
	 * @param s
	 * @return yyyy-MM-dd
	 */
	public static String stoc(String s) {
		// Null becomes "". Any string not exactly 8 characters is returned unchanged, and the
		// digits are not checked.
		s = (s == null) ? "" : s;
		if(s.length() != 8)
			return s;
		else {
			return 
			new StringBuilder(s.substring(0,4))
				.append(DateText.DTOC_SEP)	
				.append(s.substring(4,6))
				.append(DateText.DTOC_SEP)
				.append(s.substring(6,8))
				.toString();
		}
	}

	/**
	 * Converts char date yyyy-MM-dd to date
	 * @param s
	 * @return date
	 */
	public static Calendar ctod(String s) {
		if(s != null) {
			//Replace / and - with internal separator
			s = s.replace('/',DateText.DTOC_SEP.charAt(0));
			s = s.replace('-',DateText.DTOC_SEP.charAt(0));
			
			// The separator goes through '~' before replaceAll so it is never read as a regex. A
			// validated string holds no other '~'.
			if (GenericValidator.isDate(s,
					new StringBuffer(10)
					.append("yyyy")
					.append(DateText.DTOC_SEP)
					.append("MM")
					.append(DateText.DTOC_SEP)
					.append("dd")
					.toString(),true)) {
						//Remove all internal separators
						return stod(s.replace(DateText.DTOC_SEP.charAt(0), '~').replaceAll("~",""));
			} 
		}
		return null;
	}
	
	/**
	 * Add a leading zero when the number is shorter than toLength
	 * @param numberToPad
	 * @param toLength
	 * @return the number padded with one zero digit if needed
	 */
	public static String padL(int numberToPad, int toLength) {
		// Adds at most one zero: padL(5, 2) gives "05", but padL(5, 3) gives "05", not "005".
		String stringToPad = "" + numberToPad;
		if(stringToPad.length() < toLength) {
			stringToPad = "0" + stringToPad;
		}		
		return stringToPad;
	}
	
	/**
	 * Convert an Integer Time in String "HH:mm" or "HHmm"
	 * @param time
	 * @param includeSeparator
	 * @return the time in String
	 */
	public static String convertTimeToString(Integer time, boolean includeSeparator) {
		// time is minutes since midnight, and null throws on unboxing. For example, 605 gives
		// "10:05" or "1005". Only the last two digits of the hour are kept, so hours must stay
		// below 100.
		String hour = "0" + Integer.toString(time/60);
		String minute = "0" + Integer.toString(time%60);
		return  hour.substring(hour.length()-2) + 
				(includeSeparator ? ":" : "") +
				minute.substring(minute.length()-2);
	}

	/**
	 * Inverse of convertTimeToString: 10:05 gives 605. A null calendar gives 0, the same as real
	 * midnight.
	 */
	public static int minutesFromMidnight(Calendar now) {
		int i = 0;
		if (now != null) {
			i = (now.get(Calendar.HOUR_OF_DAY)*60)+now.get(Calendar.MINUTE);
		}
		return i;
	}
	
	/**
	 * @param date : date in long
	 * @return : the calendar date from the long date
	 */
	public static Calendar getDateFromLong(long date) {
		Calendar local = Calendar.getInstance();
		local.setTimeInMillis(date);
		return local;
	}

	/**
	 * Give the age at another date
	 * @param dob : date of birth
	 * @param cal : date to compare
	 * @return : -1 if date of birth is null else the age.
	 */
	public static int getAge(Calendar dob, Calendar cal) {
		// Works on a copy so add() never mutates the caller's dob. A null cal with a non-null dob
		// throws.
		int age = -1;
		if (dob != null) {
			Calendar dateOfBirth = Calendar.getInstance();
			dateOfBirth.setTime(dob.getTime());
			// Year difference, then minus one if this year's birthday is still ahead. For dob
			// 2000-06-15 and cal 2024-03-01: 24, but 2024-06-15 is after cal, so 23. Time of day
			// takes part in before().
			age = cal.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
			dateOfBirth.add(Calendar.YEAR, age);
			if(cal.before(dateOfBirth)) {
			  age--;
			}
		}
		return age;
	}
	
	/**
	 * @param dob
	 * @param onDate
	 * @param ageMin
	 * @param ageMax
	 * @return whether the age is between (included inferior and exclude upper)
	 */
	public static boolean isAgeBetween(Calendar dob, Calendar onDate, int ageMin, int ageMax) {
		boolean yes = false;
		int age = getAge(dob, onDate);
		// -1 means a null dob, which is always false. The range is [ageMin, ageMax): age 18 with
		// 18..65 is true, 65 is false.
		if (age > -1) {
			yes = age >= ageMin && age < ageMax;
		}
		return yes;
	}

	/**
	 * @param age
	 * @param ageMin
	 * @param ageMax
	 * @return whether the age is between (included inferior and exclude upper)
	 */
	public static boolean isAgeBetween(int age, int ageMin, int ageMax) {
		boolean yes = false;
		// Negative ages are always rejected. The upper bound is excluded.
		if (age > -1) {
			yes = age >= ageMin && age < ageMax;
		}
		return yes;
	}
	
	/**
	 * Method getDateForAtcd. 
	 * Return the date formatted for display
	 * 
	 * @param date formated
	 * @return String : 
	 * -year only
	 * -year month and day
	 * -no time : empty string ""
	 */
	public static String getDateForAtcd(Calendar date) {
		String theDate;
		// The no-time check comes first, so null and TIME_ZERO give "". Any 1 January at 00:00
		// prints as the year only.
		if (isNoTime(date)) {
			theDate = ""; //$NON-NLS-1$
		} else if (isYearOnly(date)) {
			theDate = String.valueOf(date.get(Calendar.YEAR));
		} else {
			theDate = DateUtil.dtoc(date);
		}
		return theDate;
	}

	/**
	 * Method getTimeZero.
	 * @return Calendar
	 */
	public static Calendar getTimeZero() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(TIME_ZERO);
		return cal;
	}

	/**
	 * Method isNoTime.
	 * @param date Calendar
	 * @return boolean
	 */
	public static boolean isNoTime(Calendar date) {
		// Null counts as no time. Only an exact millis match with TIME_ZERO counts otherwise.
		boolean rep = true;
		if (date != null) {
			if (date.getTimeInMillis() != TIME_ZERO) {
				rep = false;
			}
		}
		return rep;
	}

	/**
	 * Method isYearOnly.
	 * @param date Calendar
	 * @return boolean
	 */
	public static boolean isYearOnly(Calendar date) {
		boolean rep = false;
		if (date != null) {
			// HOUR is the 12-hour field and is 0 at noon too, so 1 January at 12:00:00.000 also
			// passes.
			if (date.get(Calendar.MONTH) == Calendar.JANUARY
				&& date.get(Calendar.DAY_OF_MONTH) == 1
				&& (
					date.get(Calendar.HOUR_OF_DAY) == 0
					||				date.get(Calendar.HOUR) == 0
					)
				&& date.get(Calendar.MINUTE) == 0
				&& date.get(Calendar.SECOND) == 0
				&& date.get(Calendar.MILLISECOND) == 0) {
				rep = true;
			}
		}
		return rep;
	}

	/**
	 * Method getMonthName.
	 * @param month int
	 * @return String
	 */
	public static String getMonthName(int month) {
		// month is 1-based here, unlike Calendar.MONTH. Values outside 1 to 12 give INCONNU.
		switch(month) {
			case 1 :
				return JANVIER;
			case 2 :
				return FEVRIER;
			case 3 :
				return MARS;
			case 4 :
				return AVRIL;
			case 5 :
				return MAI;
			case 6 :
				return JUIN;
			case 7 :
				return JUILLET;
			case 8 :
				return AOUT;
			case 9 :
				return SEPTEMBRE;
			case 10 :
				return OCTOBRE;
			case 11 :
				return NOVEMBRE;
			case 12 :
				return DECEMBRE;
			default :
				return INCONNU;
		}
	
	}

	/**
	 * Method getDOWName.
	 * 
	 * @param i Day of Week
	 * @return String Name of the day of week in local language
	 */
	public static String getDOWName(int i) {
		// Expects Calendar.SUNDAY (1) to SATURDAY (7). Other values give "nil".
		String s = "nil"; //$NON-NLS-1$
		switch (i) {
			case Calendar.SUNDAY :
				s = DIMANCHE;
				break;
			case Calendar.MONDAY :
				s = LUNDI;
				break;
			case Calendar.TUESDAY :
				s = MARDI;
				break;
			case Calendar.WEDNESDAY :
				s = MERCREDI;
				break;
			case Calendar.THURSDAY :
				s = JEUDI;
				break;
			case Calendar.FRIDAY :
				s = VENDREDI;
				break;
			case Calendar.SATURDAY :
				s = SAMEDI;
				break;
			default :
				break;
		}
		return s;
		
	}
	
	public static String dtoc(LocalDate l) {
		// Uses '/' as separator, unlike dtoc(Calendar), which uses DTOC_SEP.
		return DateUtil.dataStringToFormatedStringDate(DateUtil.localDateToDataString(l));
	}
	
	/**
	 * Convertir format yyyyMMdd... make it
	 * 			   yyyy/MM/dd
	 * @param time
	 * @return the string date converted to more user friendly
	 */
	public static String dataStringToFormatedStringDate(String time) {
		StringBuffer newTime = new StringBuffer();
		if(time != null && time.length() > 0) {
			// A non-empty value needs at least 8 characters, or substring throws. Null or "" gives
			// "".
			newTime.append(time.substring(0, 4) + "/");
			newTime.append(time.substring(4, 6) + "/");
			newTime.append(time.substring(6, 8));
		}
		return newTime.toString();
	}
	
	/**
	 * Convertir format yyyyMMddHHmm... make it
	 *             " HH:mm"
	 * @param time
	 * @return the string time converted to more user friendly
	 */
	public static String dataStringToFormatedStringTime(String time) {
		StringBuffer newTime = new StringBuffer();
		if(time != null && time.length() > 0) {
			// Needs at least 12 characters. The leading space lets this be appended straight after
			// the date part.
			newTime.append(" " + time.substring(8, 10) +":");
			newTime.append(time.substring(10, 12));
		}
		return newTime.toString();
	}
	public static String dataStringToFormatedStringTimeMilli(String time) {
		StringBuffer newTime = new StringBuffer();
		if(time != null && time.length() > 0) {
			// Needs yyyyMMddHHmmssSSS (17 characters). For example, "20240305140709123" gives "
			// 14:07:09:123".
			newTime.append(" " + time.substring(8, 10) +":");
			newTime.append(time.substring(10, 12) +":");
			newTime.append(time.substring(12, 14) +":");
			newTime.append(time.substring(14, 17));
		}
		return newTime.toString();
	}
	/**
	 * Convertir format yyyyMMddHHmm... make it
	 *             yyyy/MM/dd HH:mm
	 * @param time
	 * @return the string datetime converted to more user friendly
	 */
	public static String dataStringToFormatedStringDateTime(String time) {
		StringBuffer newTime = new StringBuffer();
		if(time != null && time.length() > 0) {
			// For example, "202403051407" gives "2024/03/05 14:07".
			newTime.append(dataStringToFormatedStringDate(time));
			newTime.append(dataStringToFormatedStringTime(time));
		}
		return newTime.toString();
	}
	public static String dataStringToFormatedStringDateTimeMilli(String time) {
		StringBuffer newTime = new StringBuffer();
		if(time != null && time.length() > 0) {
			newTime.append(dataStringToFormatedStringDate(time));
			newTime.append(dataStringToFormatedStringTimeMilli(time));
		}
		return newTime.toString();
	}
	
	/**
	 * Convertir format yyyy/MM/dd, yyyy/MM/dd HH:mm
	 *      or yyyy/MM/dd HH:mm:ss:SSS make it
	 * 					   a data string starting with yyyyMMdd,
	 * 					   the missing parts filled with zeros
	 * @param time
	 * @return the user friendly date converted to data string
	 */
	public static String formatedStringToDataString(String time) {
		// Reads fixed offsets and skips whatever character sits at 4 and 7. Input shorter than 10
		// characters throws.
		StringBuffer newTime = new StringBuffer();
		if(time != null && time.length() > 0) {
			newTime.append(time.substring(0, 4));
			newTime.append(time.substring(5, 7));
			newTime.append(time.substring(8, 10));
			// Lengths 11 to 15 count as date only and get nine zeros. 16 or more without exactly 23
			// gets five zeros, so the data string always has 17 characters.
			if(time.length() >= 16) {
				newTime.append(time.substring(11, 13));
				newTime.append(time.substring(14, 16));
			
				// For example, "2024/03/05 14:07:09:123" gives "20240305140709123".
				if(time.length() == 23) {
					newTime.append(time.substring(17, 19));
					newTime.append(time.substring(20, 23));
				} else {
					newTime.append("00000");	
				}
			} else {
				newTime.append("000000000");
			}
		}
		return newTime.toString();
	}
	
	/**
	 * @param date LocalDate
	 * @return the date in DataString
	 */
	public static String localDateToDataString(LocalDate date) {
		// A null date throws. month gets +1 as with Calendar.MONTH, and both fields keep their
		// last two digits. For example, month 2 and day 5 of 2024 give "20240305" plus nine zeros.
		String year = String.valueOf(date.year);
		String month = "0" + String.valueOf(date.month  + 1);
		String day = "0" + String.valueOf(date.day);
		return    year
				+ month.substring(month.length() - 2)
				+ day.substring(day.length() - 2)
				+ "000000000";
	}

}
