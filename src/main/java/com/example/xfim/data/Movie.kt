package com.example.xfim.data

/**
 * Optional fields may be null; URL fields arrive trimmed from the mapper.
 */
data class Movie(
    val id: Int,
    val title: String,
    val posterUrl: String?,
    val backdropUrl: String?,
    val imdb: Double?,
    val imdbId: String?,
    val tmdbId: Int?,
    val year: Int?,
    val genres: List<String>,
    val plot: String?,
    val durationMinutes: Int?,
    val videoUrl: String?,
    val subsUrl: String?,
    val trailerUrl: String?,
    val views: Int
)
