/*
 * Error body holding a code and a description; only the description is exposed, under the name
 * message.
 */
package com.cylevel.frances_provider.api.response

import com.google.gson.annotations.SerializedName

data class ErrorApiResponse (
        @field:SerializedName("error")
        private val error: String,
        @field:SerializedName("error_description")
        val message: String
)
