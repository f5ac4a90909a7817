/*
 * Gson request body carrying the device token; deviceType is 2 unless the caller passes another
 * value.
 */
package com.cylevel.frances_provider.api.request

import com.google.gson.annotations.SerializedName

data class LoginRequestParams(
        @SerializedName("DeviceToken") val deviceToken: String,
        @SerializedName("DeviceType") val deviceType: Int = 2
)
