/*
 * Turns the two known exception types into error UiMessages built from localized strings, and
 * throws for any other type.
 */
package com.cylevel.frances_provider.presentation.message

import android.content.Context
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.data.exceptions.HttpConnectionException
import com.cylevel.frances_provider.presentation.base.ExceptionMapper
import com.cylevel.frances_provider.presentation.exceptions.NoInternetConnectionException

class ExceptionMessageMapper(private val mContext: Context) : ExceptionMapper {

    /**
     * For example, an IOException matches neither branch and raises IllegalArgumentException
     * naming "IOException", so callers must pass only these two types.
     */
    override fun mapError(exception: Exception): UiMessage = when (exception) {
        is NoInternetConnectionException -> UiMessage(mContext.getString(R.string.check_internet), MessageType.ERROR)
        is HttpConnectionException -> UiMessage(mContext.getString(R.string.sorry_smth_went_wrong), MessageType.ERROR)
        else -> throw IllegalArgumentException("Unknown exception of type: ${exception.javaClass.simpleName}")
    }
}
