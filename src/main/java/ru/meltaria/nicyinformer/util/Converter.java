/*
 * Rewrites the site's timestamps in a Russian day, month, year form for display, and returns any
 * text that is not such a timestamp untouched.
 */
package ru.meltaria.nicyinformer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Converter {

    /**
     * Genitive month names, indexed by Calendar.MONTH, which runs from 0 for January to 11 for
     * December.
     */
    static final String[] MONTHS = {"января", "февраля", "марта", "апреля", "мая", "июня",
            "июля", "августа", "сентября", "октября", "ноября", "декабря"};

    // "2026-12-17 09:05:00" -> "17 декабря 2026, 09:05"; a date it can't read comes back as it is
    public String dateToRussFormat(String date) {
        SimpleDateFormat siteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Strict parsing rejects impossible dates such as February 30 instead of rolling them
        // over, so they reach the catch below.
        siteFormat.setLenient(false);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(siteFormat.parse(date));
        } catch (ParseException e) {
            return date;
        }
        // Day and year print without padding and hour and minute with two digits, so "2026-01-01
        // 00:05:00" gives "1 января 2026, 00:05".
        return c.get(Calendar.DAY_OF_MONTH) + " " + MONTHS[c.get(Calendar.MONTH)] + " "
                + c.get(Calendar.YEAR) + ", " + String.format(Locale.US, "%02d:%02d",
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }
}
