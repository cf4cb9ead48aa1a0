/*
 * Holds one TV channel as parsed from JSON, mapping the poster_url and video_url keys onto logoUrl
 * and streamUrl.
 */
package com.example.xfim.data.network

import com.squareup.moshi.Json

data class TvChannelDto(
    val id: Int,
    val title: String,
    val slug: String?,
    @Json(name = "poster_url")
    val logoUrl: String?,
    @Json(name = "video_url")
    val streamUrl: String?,
    val genres: List<String> = emptyList(),
    val overview: String? = "",
    val referer: String? = null,
    @Json(name = "is_live")
    val isLive: Boolean = true
)
