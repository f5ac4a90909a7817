/*
 * Instance wrapper around android.util.Base64 encoding that returns the encoded bytes as a String.
 */
package com.cylevel.frances_provider.presentation.util

import android.util.Base64

class Base64Utils {

    /**
     * flags are android.util.Base64 flags, e.g. Base64.NO_WRAP for one line of text.
     */
    fun encode(bytes: ByteArray, flags: Int): String = Base64.encodeToString(bytes, flags)
}
