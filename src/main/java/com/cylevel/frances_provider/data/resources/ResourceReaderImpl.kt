/*
 * Reads resources through the given Context. readRawBytes loads the whole raw stream into memory
 * and closes the stream afterward.
 */
package com.cylevel.frances_provider.data.resources

import android.content.Context

class ResourceReaderImpl(private val context: Context) : ResourceReader {

    override fun getString(id: Int): String = context.getString(id)

    override fun readRawBytes(id: Int): ByteArray =
        context.resources.openRawResource(id).use { it.readBytes() }
}
