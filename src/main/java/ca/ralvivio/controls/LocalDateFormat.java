package ca.ralvivio.controls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.validator.GenericValidator;
import org.apache.commons.validator.routines.DateValidator;

/**
 * <p>
 * LocalDateFormat defines patterns for displaying (and parsing) Local dates. 
 * The former methods can be used for a given pattern. The methods that 
 * use fixed formats detect the format from the source String.
 * Parsed dates are read in the UTC time zone.
 * </p>
 * @see LocalDate
 * @see SimpleDateFormat
 */
public final class LocalDateFormat {
    
    /** <p>Pattern yyyyMMdd.</p> */
    public static final String YYYYMMDD = "yyyyMMdd"; //$NON-NLS-1$
    
    /** <p>Pattern yyyy/MM/dd.</p> */
    public static final String YYYYMMDD_SLASH = "yyyy/MM/dd"; //$NON-NLS-1$
    
    /** <p>Pattern yyyy-MM-dd.</p> */
    public static final String YYYYMMDD_HYPHEN = "yyyy-MM-dd"; //$NON-NLS-1$
    
    /** <p>Pattern yyMMdd.</p> */
    public static final String YYMMDD = "yyMMdd"; //$NON-NLS-1$
    
    /** <p>Pattern yy/MM/dd.</p> */
    public static final String YYMMDD_SLASH = "yy/MM/dd"; //$NON-NLS-1$
    
    /** <p>Pattern yy-MM-dd.</p> */
    public static final String YYMMDD_HYPHEN = "yy-MM-dd"; //$NON-NLS-1$
    
    /** <p>Pattern ddMMyy.</p> */
    public static final String DDMMYY = "ddMMyy"; //$NON-NLS-1$
    
    /** <p>Pattern ddMMyyyy.</p> */
    public static final String DDMMYYYY = "ddMMyyyy"; //$NON-NLS-1$
    
    /** <p>Pattern EEEE d MMMM yyyy.</p> */
    public static final String TEXTUAL_DAY_OF_WEEK = "EEEE d MMMM yyyy"; //$NON-NLS-1$
    
    /** <p>Pattern d MMMM yyyy.</p> */
    public static final String TEXTUAL = "d MMMM yyyy"; //$NON-NLS-1$


    /**
     * Throwing also blocks instantiation through reflection.
     */
    private LocalDateFormat() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Parsing in UTC maps the parsed day to UTC midnight whatever the default zone is.
     */
    private static final TimeZone utc = TimeZone.getTimeZone("UTC"); 

    /**
     * <p>Protect against null and format.</p>
     * @param  date the date to convert, may be null
     * @param  pattern the format to be used cant be null
     * @return the formatted date, or an empty String if the date is <code>null</code>
     * @throws NullPointerException if the pattern is null
     */
    public static String nullSafeFormat(LocalDate date, String pattern) {
        // Pattern is checked before date, so a null pattern throws even when date is null.
        if (pattern == null) {
            throw new NullPointerException("pattern"); //$NON-NLS-1$
        }
        if (date == null) {
            return ""; //$NON-NLS-1$
        }
        return format(date, pattern);
    }

    /**
     * <p>Converts a LocalDate to a formatted String with the default locale.</p>
     * @param date the date to convert cant be null
     * @param pattern the format to be used cant be null
     * @throws IllegalArgumentException If date or pattern is <code>null</code>
     * @return a formatted date
     */
    public static String format(LocalDate date, String pattern) {
        return format(date, pattern, Locale.getDefault());
    }    
            
    /**
     * <p>Converts a LocalDate to a formatted String.</p>
     * @param date the date to convert cant be null
     * @param pattern the format to be used cant be null
     * @param locale the locale used cant be null
     * @throws IllegalArgumentException If date, pattern or locale is <code>null</code>
     * @return a formatted date
     */
    public static String format(LocalDate date, String pattern, Locale locale) {
        if (date == null) {
            throw new IllegalArgumentException("date cant be null"); //$NON-NLS-1$
        }
        if (pattern == null) {
            throw new IllegalArgumentException("pattern cant be null"); //$NON-NLS-1$
        }
        if (locale == null) {
            throw new IllegalArgumentException("locale cant be null"); //$NON-NLS-1$
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
        // Formats in the default zone, while parse reads in UTC.
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(new Long(date.toTimeInMillisUTC()));
    }

    /**
     * <p>Converts a String to a LocalDate.</p>
     * @param source The String to convert from cant be null
     * @param pattern the format to be used cant be null
     * @param locale the locale used cant be null
     * @return the converted date
     * @throws IllegalArgumentException If source, pattern or locale is <code>null</code>
     * @throws ParseException if the source is not a date
     */
    public static LocalDate parse(String source, String pattern, Locale locale) throws ParseException {
        if (source == null) {
            throw new IllegalArgumentException("source cant be null"); //$NON-NLS-1$
        }
        if (pattern == null) {
            throw new IllegalArgumentException("pattern cant be null"); //$NON-NLS-1$
        }
        if (locale == null) {
            throw new IllegalArgumentException("locale cant be null"); //$NON-NLS-1$
        }
        // Strict validation in the given locale rejects what a lenient SimpleDateFormat would roll
        // over, such as month 13, and a source whose length differs from the pattern's.
        if (source.length() != pattern.length() || !DateValidator.getInstance().isValid(source, pattern, locale)) {
            throw new ParseException("source is not a valid date", 0); //$NON-NLS-1$
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
        simpleDateFormat.setTimeZone(utc);
        Date date = simpleDateFormat.parse(source);
        return LocalDate.fromTimeInMillisUTC(date.getTime());
    }

    /**
     * <p>Converts a String to a LocalDate with the default locale.</p>
     * @param source The String to convert from cant be null
     * @param pattern the format to be used cant be null
     * @throws IllegalArgumentException if pattern or source is null
     * @throws ParseException If the source is not a date with the pattern specified
     * @return the converted date
     */
    public static LocalDate parse(String source, String pattern) throws ParseException {
        return parse(source, pattern, Locale.getDefault());
    } 

    /**
     * <p>Converts a String to a LocalDate with a fixed format defined by this class and using the default locale.</p>
     * @param source The String to convert from cant be null
     * @throws IllegalArgumentException if source is null
     * @throws ParseException If source can not be parsed with a fixed format 
     * @return the converted date
     */
    public static LocalDate parseWithFixedFormats(String source) throws ParseException {
        return parseWithFixedFormats(source, Locale.getDefault());
    }
    
    /**
     * <p>Converts a String to a LocalDate with a fixed format defined by this class and using the locale specified in parameters.</p>
     * @param source The String to convert from cant be null
     * @param locale The locale used
     * @throws IllegalArgumentException if source or locale is null
     * @throws ParseException If source can't be parsed 
     * @return The converted date
     */
    public static LocalDate parseWithFixedFormats(String source, Locale locale) throws ParseException {
        if (source == null) {
            throw new IllegalArgumentException("source cant be null"); //$NON-NLS-1$
        }
        if (locale == null) {
            throw new IllegalArgumentException("locale cant be null"); //$NON-NLS-1$
        }
        String text = source;
        // Guess what format to be used
        if (source.length() >= 6) {
            text = text.replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
            text = text.replace("/", ""); //$NON-NLS-1$ //$NON-NLS-2$
            if (text.length() == 6) {
                // yyMMdd is tried first, so "010203" reads as 2001-02-03, not 1 February 2003.
                if (GenericValidator.isDate(text, YYMMDD, true)) {
                    return parse(text, YYMMDD, locale);
                } else if (GenericValidator.isDate(text, DDMMYY, true)) {
                    return parse(text, DDMMYY, locale);
                }
            } else if (text.length() == 8) {
                // yyyyMMdd wins when both fit. "05/03/2024" becomes "05032024", fails yyyyMMdd
                // (month 32), and so reads as 5 March 2024.
                if (GenericValidator.isDate(text, YYYYMMDD, true)) {
                    return parse(text, YYYYMMDD, locale);
                } else if (GenericValidator.isDate(text, DDMMYYYY, true)) {
                    return parse(text, DDMMYYYY, locale);
                }
            }
        }
        // Any other length, or digits that fit no pattern, end here.
        throw new ParseException("source could not be parsed with fixed formats", 0); //$NON-NLS-1$
    }
}
