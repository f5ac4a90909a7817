/*
 * Signals a missing network connection; ExceptionMessageMapper shows it as the check-internet
 * error.
 */
package com.cylevel.frances_provider.presentation.exceptions

class NoInternetConnectionException : Exception()
