/*
 * Converts between date-time text and Date through SimpleDateFormat, with formatTime chaining
 * parseDate and formatDate. A new formatter is built for every call, so no SimpleDateFormat
 * instance is shared between threads. The default locale decides localized text such as the AM/PM
 * marker.
 */
package com.cylevel.frances_provider.comman

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    /**
     * Re-formats a time string, e.g. "14:05:00" from "HH:mm:ss" to "hh:mm a" gives "02:05 PM".
     * Throws ParseException when the text does not match the input pattern; null counts as empty
     * text and so fails the same way.
     */
    fun formatTime(time: String?, inputPattern: String, outputPattern: String): String =
        formatDate(parseDate(time ?: "", inputPattern), outputPattern)

    fun formatDate(date: Date, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /**
     * Throws ParseException when the text does not match the pattern.
     */
    fun parseDate(text: String, pattern: String): Date =
        SimpleDateFormat(pattern, Locale.getDefault()).parse(text)
}
