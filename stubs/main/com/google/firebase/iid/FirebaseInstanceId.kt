// A stand-in for Firebase Instance ID's FirebaseInstanceId, because that library is not served here.
// With no push server to register with, the token is a per-install id made here on first use and
// kept in the app's shared preferences, so it stays the same until the app's data is cleared.
package com.google.firebase.iid

import android.app.Application
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor(private val context: Context) {

    /**
     * The task comes back already complete, where the real one completes only once Firebase
     * answers.
     */
    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(InstanceIdResult(getOrCreateId()))

    private fun getOrCreateId(): String {
        val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        return preferences.getString(ID_KEY, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(ID_KEY, it).apply()
        }
    }

    companion object {
        private const val PREFERENCES_NAME = "instance_id"
        private const val ID_KEY = "id"

        // The real library takes the application from its own start-up provider; this stand-in
        // asks the running process for it each time, as the id itself lives in the preferences.
        @JvmStatic
        fun getInstance(): FirebaseInstanceId = FirebaseInstanceId(currentApplication())

        private fun currentApplication(): Application =
                Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
    }
}
