/*
 * Reads string resources and raw resource bytes by resource id.
 */
package com.cylevel.frances_provider.data.resources

interface ResourceReader {
    fun getString(id: Int): String
    fun readRawBytes(id: Int): ByteArray
}
