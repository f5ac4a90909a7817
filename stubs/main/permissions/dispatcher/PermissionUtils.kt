// A stand-in for PermissionsDispatcher's runtime helpers, which the app was built against, because
// that library is not served (the app carried it only in shrunk form). Plain checks through the
// support library's ContextCompat and Fragment.
package permissions.dispatcher

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

object PermissionUtils {

    /**
     * True when every grant result is PERMISSION_GRANTED; an empty result (a cancelled request)
     * counts as not granted.
     */
    fun verifyPermissions(vararg grantResults: Int): Boolean {
        if (grantResults.isEmpty()) return false
        return grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * True when the context already holds every one of the permissions.
     */
    fun hasSelfPermissions(context: Context, vararg permissions: String): Boolean {
        // Each permission is checked as is; the real helper counts one the running Android version
        // lacks as granted.
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * True when the system advises a rationale for at least one of the permissions.
     */
    fun shouldShowRequestPermissionRationale(fragment: Fragment, vararg permissions: String): Boolean {
        return permissions.any { fragment.shouldShowRequestPermissionRationale(it) }
    }
}
