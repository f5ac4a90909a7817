// A stand-in for the runtime-permission helper library's pending-request callback, because that
// library is not served (the app carried it only in shrunk form).
package permissions

/**
 * A permission request waiting on the user's answer to a rationale: proceed() goes on to ask,
 * cancel() drops it.
 */
interface PermissionRequest {
    fun proceed()
    fun cancel()
}
