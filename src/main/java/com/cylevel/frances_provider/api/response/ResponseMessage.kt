/*
 * Holds the nullable message text that is carried inside an ApiResponse.
 */
package com.cylevel.frances_provider.api.response

import com.google.gson.annotations.SerializedName

class ResponseMessage (
        @SerializedName("Text")
        val text: String?
)
