/*
 * Generic wrapper that pairs a parsed payload of type T with an optional server message; either
 * one may be null.
 */
package com.cylevel.frances_provider.api.response

import com.google.gson.annotations.SerializedName

class ApiResponse<T> (
        @SerializedName("Data")
        val data: T?,
        @SerializedName("Message")
        val message: ResponseMessage?
)
