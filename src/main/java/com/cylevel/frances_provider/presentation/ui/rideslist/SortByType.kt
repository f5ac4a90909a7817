/*
 * Lists the two sort orders, each with a fixed label returned by getLabel.
 */
package com.cylevel.frances_provider.presentation.ui.rideslist

enum class SortByType(private val stringValue: String) {
    TRIP_ID("TripID"), SCHEDULE_TIME("PSTime");

    fun getLabel() = stringValue

}
