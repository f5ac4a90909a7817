/*
 * Adds a Context extension that starts the system activity for setting a new lock screen password.
 */
package com.cylevel.devicesecurity

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent

// Opens the system screen for setting a new device lock screen password.
fun Context.openLockScreenSettings() {
    val intent = Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD)
    startActivity(intent)
}
