/*
 * Builds the Koin graph for networking as three singletons: an OkHttpClient, a Retrofit-built
 * IRestApiClient, and a TokenAuthenticator. Koin resolves each get() lazily, so the REST client
 * pulls in the OkHttpClient, which in turn pulls in the TokenAuthenticator.
 */
package com.cylevel.frances_provider.di

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.cylevel.frances_provider.data.api.rest.IRestApiClient
import com.cylevel.frances_provider.data.api.rest.TokenAuthenticator
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.koin.dsl.module.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val networkModule = module {

    // Create the OkHttpClient
    single { createOkHttpClient(get()) }

    // Provide the IRestApiClient built from Retrofit
    single {
        // The system property "provider.api.url" points runs at another server, e.g. a local one.
        val baseUrl = System.getProperty("provider.api.url", "https://portal.provider.example/ProviderAPI/api/")
        // Retrofit requires the base URL to end in "/", so relative endpoint paths resolve beneath
        // it. Gson handles bodies, and the RxJava2 adapter lets methods return reactive types.
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(get())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(IRestApiClient::class.java)
    }

    // Both constructor arguments come from elsewhere in the Koin graph.
    single { TokenAuthenticator(get(), get()) }
}

/**
 * One object serves two roles: as an interceptor it sees every request, and as an authenticator
 * OkHttp calls it after a 401 response. Connect, read and write each time out after 60 seconds.
 */
fun createOkHttpClient(authInterceptor : TokenAuthenticator): OkHttpClient =
    OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .addInterceptor(authInterceptor)
        .authenticator(authInterceptor)
        .build()
