/*
 * One chat entry parsed by Gson, holding the text, the user name and an IsSender flag; the
 * creation date stays private to this class.
 */
package com.cylevel.frances_provider.api.response

import com.google.gson.annotations.SerializedName

data class ChatMessage (
        @field:SerializedName("CreatedDate")
        private val createdDate: String,
        @field:SerializedName("Text")
        val text: String,
        @field:SerializedName("UserName")
        val userName: String,
        @field:SerializedName("IsSender")
        val isSender: Boolean
)
