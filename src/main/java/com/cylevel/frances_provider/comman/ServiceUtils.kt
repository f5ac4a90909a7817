/*
 * Checks the activity manager's running services for one whose class name matches; false when the
 * manager is unavailable.
 */
package com.cylevel.frances_provider.comman

import android.app.ActivityManager
import android.content.Context

fun Context.isServiceRunning(serviceClass: Class<*>): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
    return manager?.getRunningServices(Integer.MAX_VALUE)?.any {
        serviceClass.name == it.service.className
    } ?: false
}
