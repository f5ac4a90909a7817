/*
 * Immutable record of one driver: driver and provider ids plus optional provider name, driver name
 * and signature; toString labels it "Driver".
 */
package com.cylevel.frances_provider.api

data class DriverInfo(
        val driverId: Int,
        val providerId: Int,
        val providerName: String?,
        val driverName: String?,
        val driverSignature: String?
) {
    override fun toString(): String {
        return "Driver(driverId=$driverId, providerId=$providerId, providerName=$providerName, driverName=$driverName, driverSignature=$driverSignature)"
    }
}
