/*
 * Gson request body holding only the driver id, under the key "DriverID".
 */
package com.cylevel.frances_provider.api.request

import com.google.gson.annotations.SerializedName

data class LogoutRequestParams(
        @SerializedName("DriverID") val driverId: Int
)
