/*
 * Formats, parses and converts dates for display and for a media checksum. The display helpers map
 * a language name or a locale to a pattern. The checksum path converts each media time through
 * mtime2Unix, which decodes packed DOS timestamps or pads decimal seconds, and it hashes the
 * joined result only when CDN use is on. Every formatter is built per call, so no SimpleDateFormat
 * instance is shared between threads.
 */
package com.library.utilities;

import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.brasavia.android.BrasaVia;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static final String DEFAULT_DATE_PATTERN = "yyyyMMdd";
    public static final int SEC_IN_MILLS = 1000;
    public static final int MIN_IN_MILLS = 1000 * 60;
    public static final int HOUR_IN_MILLS = 1000 * 60 * 60;
    public static final int DAY_IN_MILLS = 1000 * 60 * 60 * 24;
    /**
     * 604,800,000 ms, still within int range.
     */
    public static final int WEEK_IN_MILLS = 1000 * 60 * 60 * 24 * 7;

    public static String formatDateAndDisplay(String systemLanguage) {
        // Search and check the user language
        Locale currentLoc = null;
        // Chooses month-first order when true.
        boolean month_day_y = false;

        // Display is month-first for US English and unknown names, and day-first otherwise;
        // unknown names fall back to US English.
        switch (systemLanguage.toLowerCase()) {

            case "english":
                try {
                    // getDisplayCountry names the country in the default locale's language, so
                    // "united kingdom" and "australia" match only when that language renders
                    // English names; anything else falls to US.
                    String currentLocation = Locale.getDefault().getDisplayCountry().toLowerCase();
                    switch (currentLocation) {
                        case "united kingdom":// GB
                            currentLoc = new Locale("en", "GB");
                            break;
                        case "australia":
                            currentLoc = new Locale("en", "AU");
                            break;
                        default:
                            currentLoc = new Locale("en", "US");
                            month_day_y = true;
                            break;
                    }
                } catch (Exception e) {
                    Log.log("D", "Checking Language error");
                    // On failure, US English with month-first order is used.
                    currentLoc = new Locale("en", "US");
                    month_day_y = true;
                }
                break;

            case "italian":
                currentLoc = new Locale("it", "IT");
                break;
            case "german":
                currentLoc = new Locale("de", "DE");
                break;
            case "french":
                currentLoc = new Locale("fr", "FR");
                break;
            case "dutch":
                currentLoc = new Locale("nl", "NL");
                break;
            case "spanish":
                currentLoc = new Locale("es", "ES");
                break;
            default:
                currentLoc = new Locale("en", "US");
                month_day_y = true;
                break;
        }
        DateFormat dateFormat;
        // Both patterns use 24-hour time with seconds; only the order of day and month differs.
        if (month_day_y) {
            dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", currentLoc);
        } else {
            dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", currentLoc);
        }
        Date date = Calendar.getInstance().getTime();
        return dateFormat.format(date);
    }

    public static String formatDateAndDisplay(String dateShow, Locale locale, String datTypeAdvise, boolean showDayName) {

        String separator = ".";
        // Separator by language code: "/" for Italian, "." for German or French, "-" for the code
        // of Locale("du"), and "/" otherwise.
        if (locale.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            separator = "/";
        } else if (locale.getLanguage().equals(Locale.GERMAN.getLanguage()) || locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            separator = ".";
        } else if (locale.getLanguage().equals(new Locale("du").getLanguage())) {
            separator = "-";
        } else {
            separator = "/";
        }
        String datePatter = DateUtils.DEFAULT_DATE_PATTERN;
        // E.g. German with "0" gives dd.MM.yyyy and with "1" gives MM.dd.yyyy; "2" and "4" ignore
        // the separator, and any other code keeps yyyyMMdd.
        switch (datTypeAdvise) {
            case "0":
                datePatter = "dd" + separator + "MM" + separator + "yyyy";
                break;
            case "1":
                datePatter = "MM" + separator + "dd" + separator + "yyyy";
                break;
            case "2":
                datePatter = "MM yyyy";
                break;

            case "4":
                datePatter = "MMMM yyyy";
                break;
            default:
                break;
        }
        // showDayName prepends the abbreviated weekday, e.g. "EEE dd.MM.yyyy".
        String fullDatePattern = showDayName ? "EEE " + datePatter : datePatter;
        SimpleDateFormat datePatterFormatAdvise = new SimpleDateFormat(fullDatePattern, locale);

        // Input is always read as yyyyMMdd with English rules; if parsing fails the original
        // string is returned unchanged.
        SimpleDateFormat datePatterFormat = new SimpleDateFormat(DateUtils.DEFAULT_DATE_PATTERN, Locale.ENGLISH);
        try {
            dateShow = datePatterFormatAdvise.format(datePatterFormat.parse(dateShow));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateShow;
    }


    public static String formatDateByPattern(String pattern) {
        // Uses the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(new Date());
    }

    public static String formatDateByPattern(Date date, String pattern) {
        // A null date yields an empty string instead of an exception.
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            return dateFormat.format(date);
        } else {
            return "";
        }
    }

    public static Date getDateFromStringByPatter(String dateStr, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        try {
            // Unparseable text returns null, so callers must check the result.
            return dateFormat.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getCDNChecksum(String[] mediaDate) {
        String checksumString = "";
        // When CDN use is off the result is an empty string; otherwise each converted time is
        // prefixed with a comma, so two entries hash as ",a,b".
        if (isCDNEnabled()) {
            StringBuilder dateBuilder = new StringBuilder();
            for (String date : mediaDate) {
                date = DateUtils.mtime2Unix(date);
                dateBuilder.append(",").append(date);
            }
            checksumString = StringUtils.md5(dateBuilder.toString());
        }
        return checksumString;
    }

    public static boolean isCDNEnabled() {
        String cdnServer = PSetup.getInstance().get("cdnServer");
        // Needs both the static BrasaVia flag and a non-empty cdnServer setting.
        return BrasaVia.isCdnEnabled && !StringUtils.isStringNullOrEmpty(cdnServer);
    }

    public static long dosHexTimestamp2Unix(String hexTime) {
        // Hex values above 7FFFFFFF exceed int range, so parseInt throws NumberFormatException.
        return dosTimestamp2Unix(Integer.parseInt(hexTime, 16));
    }

    public static long dosTimestamp2Unix(int date) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // Fields are packed from the top: year offset from 1980 at bit 25, month at 21, day at 16,
        // hour at 11, minute at 5, and seconds halved in bits 0 to 4, so a low field of 7 gives 14
        // seconds.
        c.set(Calendar.YEAR, ((date >> 25) & 0xFF) + 1980);
        // DOS months are one-based, Calendar's month field is zero-based.
        c.set(Calendar.MONTH, ((date >> 21) & 0xF) - 1);
        c.set(Calendar.DATE, ((date >> 16) & 0x1F));
        c.set(Calendar.HOUR_OF_DAY, ((date >> 11) & 0x1F));
        c.set(Calendar.MINUTE, ((date >> 5) & 0x3F));
        c.set(Calendar.SECOND, ((date & 0x1F) << 1));

        // Fields not set here, such as milliseconds, keep the values from the moment
        // Calendar.getInstance ran; mtime2Unix drops them by dividing by 1000.
        return c.getTime().getTime();
    }

    public static String mtime2Unix(String mtime) {
        // Exactly eight characters means a hex DOS timestamp, and anything else is read as decimal
        // seconds. The division binds before "& ~1", which then clears the lowest bit; e.g. "99"
        // becomes 98 and pads to "000098".
        if (mtime.length() == 8) {
            // Hex
            return String.valueOf(dosHexTimestamp2Unix(mtime) / 1000 & ~1);
        } else {
            // Seconds
            return pad(Integer.parseInt(mtime, 10) & ~1, 6);
        }
    }

    public static String pad(int number, int length) {
        String targetNumber = number + "";
        StringBuilder result = new StringBuilder();

        // Prepends one zero per missing digit; e.g. pad(42, 6) gives "000042", and numbers already
        // that long are returned unchanged.
        for (int i = 0; i < (length - targetNumber.length()); i++) {
            result.append("0");
        }

        return targetNumber.length() < length ? result + targetNumber : targetNumber;
    }
}
