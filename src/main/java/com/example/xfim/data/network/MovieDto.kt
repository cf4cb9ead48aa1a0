package com.example.xfim.data.network

import com.squareup.moshi.Json

/**
 * A movie as the API sends it; fields the server may leave out default to null or empty.
 */
data class MovieDto(
    val id: Int,
    val title: String,
    @Json(name = "poster_url")
    val posterUrl: String? = null,
    @Json(name = "backdrop_url")
    val backdropUrl: String? = null,
    @Json(name = "imdb_rating")
    val imdbRating: Double? = null,
    @Json(name = "imdb_id")
    val imdbId: String? = null,
    @Json(name = "tmdb_id")
    val tmdbId: Int? = null,
    @Json(name = "release_year")
    val releaseYear: Int? = null,
    val genres: List<String> = emptyList(),
    val overview: String? = null,
    @Json(name = "duration_minutes")
    val durationMinutes: Int? = null,
    @Json(name = "video_url")
    val videoUrl: String? = null,
    @Json(name = "subs_url")
    val subsUrl: String? = null,
    @Json(name = "trailer_url")
    val trailerUrl: String? = null,
    val views: Int = 0
)
