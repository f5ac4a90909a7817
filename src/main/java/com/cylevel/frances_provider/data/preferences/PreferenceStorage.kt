/*
 * Persists login, device and session state in one private SharedPreferences file. Credentials, and
 * the token, driver and location objects (serialized to JSON by Gson), pass through SecureStorage
 * encryption before they are stored and are decrypted after they are read. Flags are stored as
 * "1"/"0" strings. Every write goes through the private edit helper, which applies its changes
 * asynchronously. migrate wipes every key, including values already written, whenever the stored
 * version is below 3.
 */
package com.cylevel.frances_provider.data.preferences

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cylevel.frances_provider.api.DriverInfo
import com.cylevel.frances_provider.api.LocationInfo
import com.cylevel.frances_provider.api.response.AccessTokenData
import com.cylevel.security.biometric.helper.SecureStorage

class PreferenceStorage(
        context: Context,
        private val gson: Gson,
        private val encryptionServices: SecureStorage
) : PreferenceStore {

    companion object {
        private const val PREFERENCES_NAME = "com.cylevel.frances_provider"
        private const val DRIVER_CODE_KEY = "DRIVERCODE"
        private const val PASSWORD_KEY = "PASSWORD"
        private const val REMEMBER_KEY = "REMEMBER"
        private const val DRIVER_KEY = "com.cylevel.frances_provider.DRIVER"
        private const val REG_ID_KEY = "REGID"
        private const val AUTH_TOKEN_KEY = "AuthToken"
        private const val LAST_KNOWN_LOCATION_KEY = "lastKnownLocation"
        private const val CURRENT_PREFS_VERSION_KEY = "currentPrefsVersionKey"
        private const val DID_ENTER_VALID_VIN_KEY = "didEnterValidVin"
    }

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    // --- Encrypted strings ---

    override fun getDriverCode(): String? = preferences.getEncrypted(DRIVER_CODE_KEY)
    override fun setDriverCode(value: String?) = preferences.putEncrypted(DRIVER_CODE_KEY, value)

    override fun getPassword(): String? = preferences.getEncrypted(PASSWORD_KEY)
    override fun setPassword(value: String?) = preferences.putEncrypted(PASSWORD_KEY, value)

    // --- String booleans ("1"/"0") ---

    override fun isRemembered(): Boolean = preferences.getString(REMEMBER_KEY, "0") == "1"
    /**
     * isRemembered treats any stored value other than "1", including a missing key, as false.
     */
    override fun setRemembered(value: Boolean) { preferences.edit { putString(REMEMBER_KEY, if (value) "1" else "0") } }

    override fun isVinValidated(): Boolean = preferences.getString(DID_ENTER_VALID_VIN_KEY, "0") == "1"
    override fun setVinValidated(value: Boolean) { preferences.edit { putString(DID_ENTER_VALID_VIN_KEY, if (value) "1" else "0") } }

    // --- Simple string ---

    override fun getRegId(): String? = preferences.getString(REG_ID_KEY, null)
    /**
     * Passing null removes the key, so getRegId then returns null.
     */
    override fun setRegId(value: String?) = preferences.edit { putString(REG_ID_KEY, value) }

    // --- Misc ---

    fun getCurrentPrefsVersion(): Int = preferences.getInt(CURRENT_PREFS_VERSION_KEY, 0)
    fun setCurrentPrefsVersion(value: Int) = preferences.edit { putInt(CURRENT_PREFS_VERSION_KEY, value) }

    override fun hasDriver(): Boolean {
        val driver = preferences.getString(DRIVER_KEY, null)
        // Only checks that some non-empty string is stored under the driver key; the stored value
        // is not decrypted or parsed.
        return !(driver.isNullOrEmpty())
    }

    override fun clearAll() {
        // clear also removes the prefs version key, so a later migrate call reads version 0 and
        // clears everything again.
        preferences.edit { clear() }
    }

    override fun migrate() {
        val currentVersion = getCurrentPrefsVersion()
        // Example: a fresh install reads version 0, and a file written at version 2 reads 2; both
        // are below 3, so both are wiped. At 3 or above nothing changes.
        if (currentVersion < 3) {
            clearAll()
            // This must come after clearAll, which would otherwise erase the version just written;
            // the two edits are applied in order.
            setCurrentPrefsVersion(3)
        }
    }

    private fun SharedPreferences.getEncrypted(key: String): String? {
        val stored = getString(key, null)
        // A missing or blank value yields null without calling decrypt.
        return if (stored.isNullOrBlank()) null else encryptionServices.decrypt(stored)
    }

    private fun SharedPreferences.putEncrypted(key: String, value: String?) {
        edit {
            // Writing null removes the key, and getEncrypted reads a removed key back as null.
            if (value == null) putString(key, null)
            else putString(key, encryptionServices.encrypt(value))
        }
    }

    // Runs the operation on a new editor and applies the editor it returns.
    private fun SharedPreferences.edit(operation: SharedPreferences.Editor.() -> SharedPreferences.Editor) {
        // Inside this extension, edit() resolves to the SharedPreferences member function, because
        // members take precedence over extensions, so the call does not recurse.
        val editor = edit()
        // apply updates memory immediately and writes to disk in the background; it reports no
        // success or failure.
        operation(editor).apply()
    }

    override fun getAuthToken(): AccessTokenData? {
        val json = preferences.getString(AUTH_TOKEN_KEY, null)
        return json?.let {
            // The stored string is decrypted before Gson parses it. A value saved from null
            // decrypts to the JSON text "null", which parses back to null.
            gson.fromJson(encryptionServices.decrypt(it), object : TypeToken<AccessTokenData>() {}.type)
        }
    }

    override fun setAuthToken(value: AccessTokenData?) {
        // A null token is serialized as "null" and then encrypted, so the key stays present
        // instead of being removed.
        val enc = encryptionServices.encrypt(gson.toJson(value))
        preferences.edit { putString(AUTH_TOKEN_KEY, enc) }
    }

    override fun getDriver(): DriverInfo? {
        val json = preferences.getString(DRIVER_KEY, null)
        return json?.let {
            // Follows the same decrypt-then-parse path as getAuthToken.
            gson.fromJson(encryptionServices.decrypt(it), object : TypeToken<DriverInfo>() {}.type)
        }
    }

    override fun setDriver(value: DriverInfo?) {
        val enc = encryptionServices.encrypt(gson.toJson(value))
        preferences.edit { putString(DRIVER_KEY, enc) }
    }

    override fun getLastKnownLocation(): LocationInfo? {
        val json = preferences.getString(LAST_KNOWN_LOCATION_KEY, null)
        return json?.let {
            // Follows the same decrypt-then-parse path as getAuthToken.
            gson.fromJson(encryptionServices.decrypt(it), object : TypeToken<LocationInfo>() {}.type)
        }
    }

    override fun setLastKnownLocation(value: LocationInfo?) {
        val enc = encryptionServices.encrypt(gson.toJson(value))
        preferences.edit { putString(LAST_KNOWN_LOCATION_KEY, enc) }
    }
}
