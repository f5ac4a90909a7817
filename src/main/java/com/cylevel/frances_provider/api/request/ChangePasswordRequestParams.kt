/*
 * Gson request body holding the current and new password; it carries no driver id.
 */
package com.cylevel.frances_provider.api.request

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequestParams(
    @SerializedName("CurrentPassword") val currentPassword: String,
    @SerializedName("NewPassword") val newPassword: String
)
