/*
 * Reads an error response body as JSON into an ErrorApiResponse with Gson, giving null when the
 * body is null or parsing throws.
 */
package com.cylevel.frances_provider.data.api.rest

import com.google.gson.Gson
import com.cylevel.frances_provider.api.response.ErrorApiResponse
import okhttp3.ResponseBody

class ErrorParser {

    fun parse(responseBody: ResponseBody?): ErrorApiResponse? {
        return try {
            val gson = Gson()
            responseBody?.charStream()?.let { gson.fromJson(it, ErrorApiResponse::class.java) }
        } catch (e: Exception) {
            null
        }
    }
}
