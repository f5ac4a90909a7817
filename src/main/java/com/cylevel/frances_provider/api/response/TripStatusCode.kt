/*
 * Maps the single-letter trip status codes to enum values through a lookup table; letters that are
 * unknown or differently cased give null instead of throwing.
 */
package com.cylevel.frances_provider.api.response

enum class TripStatusCode(private val letter: String) {
    PICKED_UP("P"),
    DROPPED_OFF("C"),
    READY("R"),
    INCOMPLETE("I");

    companion object Lookup {
        private val valuesByLetter: Map<String, TripStatusCode> = values().associateBy { it.letter }

        fun fromLetter(letter: String): TripStatusCode? {
            return valuesByLetter[letter]
        }
    }
}
