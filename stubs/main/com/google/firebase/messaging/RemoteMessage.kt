// A stand-in for Firebase Messaging's RemoteMessage, because that library is not served here.
// It carries only the data map of a data message.
package com.google.firebase.messaging

class RemoteMessage(val data: MutableMap<String, String>)
