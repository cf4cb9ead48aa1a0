package com.example.xfim.data.network

import com.squareup.moshi.Json

/**
 * The latest app version the server offers.
 */
data class UpdateDto(
    @Json(name = "version_code")
    val versionCode: Int,
    @Json(name = "version_name")
    val versionName: String,
    @Json(name = "download_url")
    val downloadUrl: String?
)
