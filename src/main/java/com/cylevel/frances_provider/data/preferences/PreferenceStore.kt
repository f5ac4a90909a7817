/*
 * Defines the persisted-settings contract: paired getters and setters for credentials, flags,
 * registration id, auth token, driver and last known location, plus hasDriver, migrate and
 * clearAll. The setters accept null where the type is nullable. PreferenceStorage implements it
 * and encrypts the sensitive values.
 */
package com.cylevel.frances_provider.data.preferences

import com.cylevel.frances_provider.api.DriverInfo
import com.cylevel.frances_provider.api.LocationInfo
import com.cylevel.frances_provider.api.response.AccessTokenData

interface PreferenceStore {

    fun getDriverCode(): String?
    fun setDriverCode(value: String?)

    fun getPassword(): String?
    fun setPassword(value: String?)

    fun isRemembered(): Boolean
    fun setRemembered(value: Boolean)

    fun hasDriver(): Boolean

    fun isVinValidated(): Boolean
    fun setVinValidated(value: Boolean)

    fun getRegId(): String?
    fun setRegId(value: String?)

    fun migrate()

    fun clearAll()

    fun getAuthToken(): AccessTokenData?
    fun setAuthToken(value: AccessTokenData?)

    fun getDriver(): DriverInfo?
    fun setDriver(value: DriverInfo?)

    fun getLastKnownLocation(): LocationInfo?
    fun setLastKnownLocation(value: LocationInfo?)
}
