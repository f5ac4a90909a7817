/*
 * Labels for the two ride list filters; each label is sent as the trip status filter.
 */
package com.cylevel.frances_provider.presentation.ui.rideslist

enum class RideListType(val label : String) {
    SCHEDULED("InComplete"),
    COMPLETED("Complete")
}
