// A stand-in for Firebase Instance ID's InstanceIdResult, because that library is not served here.
package com.google.firebase.iid

/**
 * Unlike the real interface, it has no getId().
 */
class InstanceIdResult(val token: String)
