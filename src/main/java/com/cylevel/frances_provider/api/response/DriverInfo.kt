/*
 * Driver profile parsed from JSON, holding the driver and provider ids and names plus signature
 * data. The auth token may be absent from the JSON, so it is nullable, and because it is private
 * it cannot be read outside this class.
 */
package com.cylevel.frances_provider.api.response

import com.google.gson.annotations.SerializedName

data class DriverInfo(
        @field:SerializedName("DriverId")
        val id: Int,
        @field:SerializedName("DriverName")
        val driverName: String,
        @field:SerializedName("ProviderId")
        val providerId: Int,
        @field:SerializedName("ProviderName")
        val providerName: String,
        @field:SerializedName("SignatureData")
        val signature: String,
        @field:SerializedName("AuthToken")
        private val authToken: String?
)
