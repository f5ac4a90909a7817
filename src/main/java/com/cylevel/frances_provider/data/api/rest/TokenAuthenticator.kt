/*
 * Attaches the stored bearer token to outgoing requests and, on a 401, trades the refresh token
 * for a new access token and retries the request. As an interceptor it adds Authorization unless
 * the request is marked No-Authentication; as an authenticator it refreshes synchronously, saves
 * the new token in PreferenceStore and rebuilds the failed request. If the refresh fails, it shows
 * the server's error and logs the user out on the main thread.
 */
package com.cylevel.frances_provider.data.api.rest

import android.content.Context
import android.os.Handler
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.application.ProviderApplication
import com.cylevel.frances_provider.comman.UiHelper
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.chatstate.AppNavigator
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.koin.standalone.KoinComponent

class TokenAuthenticator(
    private val appPreferences: PreferenceStore,
    private val appNavigator: AppNavigator
) : Authenticator, Interceptor, KoinComponent {

    private val apiClient: IRestApiClient by lazy { getKoin().get<IRestApiClient>() }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val authToken = appPreferences.getAuthToken()?.accessToken
        val newRequest = if (request.header("No-Authentication") == null && authToken != null) {
            request.newBuilder()
                .addHeader("Authorization", "Bearer $authToken")
                .build()
        } else {
            // Requests marked No-Authentication, or sent with no stored token, go out without
            // Authorization, and the marker header is removed.
            request
                .newBuilder()
                .removeHeader("No-Authentication")
                .build()
        }
        return chain.proceed(newRequest)
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        // Returning null tells OkHttp to give up and hand the 401 response to the caller; the same
        // happens when no refresh token is stored.
        if (response.code() != 401) return null
        appPreferences.getAuthToken()?.refreshToken?.let { refreshToken ->
            val refreshTokenResponse = apiClient.refreshAccessToken(refreshToken).execute()
            if (refreshTokenResponse?.code() == 200) {
                val accessToken = refreshTokenResponse.body()
                appPreferences.setAuthToken(accessToken)
                return response.request()
                    .newBuilder()
                    .header("Authorization", "Bearer ${accessToken?.accessToken}")
                    .build()
            } else {
                val errorMessage = ErrorParser().parse(refreshTokenResponse.errorBody())?.message ?: ""
                showError(errorMessage)
            }
        }
        return null
    }

    /**
     * Posts to the current activity's main looper because authenticate runs on whatever thread
     * made the network call; with no current activity nothing is shown.
     */
    private fun showError(message: String) {
        val context = getKoin().get<Context>() as ProviderApplication
        context.currentActivity.get()?.let { currentActivity ->
            Handler(currentActivity.mainLooper).post {
                UiHelper.showCustomToast(currentActivity, message, R.color.error)
                appNavigator.navigate(currentActivity, NavigationEvent.Logout) // Sign out
            }
        }
    }
}
