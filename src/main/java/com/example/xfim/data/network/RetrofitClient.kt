package com.example.xfim.data.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The one MoviesApi of the app. The DTOs are plain data classes with defaults, so Moshi reads them
 * through Kotlin reflection.
 */
object RetrofitClient {

    /** The API's address: the local stand-in unless a test or the launcher points it elsewhere. */
    var baseUrl = "http://localhost:8080/"
        set(value) {
            // Retrofit needs a base URL that ends in "/".
            field = value
            // Dropping the client makes the next getInstance() build one for the new address.
            instance = null
        }

    private var instance: MoviesApi? = null

    /**
     * Synchronized, so concurrent callers share one client instead of building two.
     */
    @Synchronized
    fun getInstance(): MoviesApi {
        return instance ?: Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
            .create(MoviesApi::class.java)
            .also { instance = it }
    }
}
