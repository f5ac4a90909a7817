/*
 * Holds the token payload Gson parses from a token response; only the access and refresh tokens
 * are readable outside this class.
 */
package com.cylevel.frances_provider.api.response

import com.google.gson.annotations.SerializedName

data class AccessTokenData(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("token_type")
    private val tokenType: String,
    @SerializedName("expires_in")
    private val expiresIn: Int,
    @SerializedName("refresh_token")
    val refreshToken: String
)
