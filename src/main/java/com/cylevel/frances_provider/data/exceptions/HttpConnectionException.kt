/*
 * Wraps a lower-level failure as its cause under one catchable type.
 */
package com.cylevel.frances_provider.data.exceptions

class HttpConnectionException(cause: Throwable) : Exception(cause)
