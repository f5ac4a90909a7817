// A stand-in for PermissionsDispatcher's pending-request callback, because that library is not
// served (the app carried it only in shrunk form).
package permissions.dispatcher

/**
 * A permission request waiting on the user's answer to a rationale: proceed() goes on to ask,
 * cancel() drops it.
 */
interface PermissionRequest {
    fun proceed()
    fun cancel()
}
