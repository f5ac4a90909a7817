/*
 * Gson request body that pairs a driver id with signature data, sent under the key
 * "SignatureData".
 */
package com.cylevel.frances_provider.api.request

import com.google.gson.annotations.SerializedName

data class ChangeDefaultSignatureParams(
        @SerializedName("DriverId") val driverId: Int,
        @SerializedName("SignatureData") val signature: String
)
