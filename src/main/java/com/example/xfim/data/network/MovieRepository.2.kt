package com.example.xfim.data.network

import com.example.xfim.data.Movie
import com.example.xfim.data.TvChannel

/**
 * Maps the wire model to the domain model; URL fields are trimmed so stray whitespace from the
 * server never reaches playback or image loading, and null URLs stay null.
 */
fun MovieDto.toDomainMovie(): Movie {
    return Movie(
        id = id,
        title = title,
        posterUrl = posterUrl?.trim(),
        backdropUrl = backdropUrl?.trim(),
        imdb = imdbRating,
        imdbId = imdbId,
        tmdbId = tmdbId,
        year = releaseYear,
        genres = genres,
        plot = overview,
        durationMinutes = durationMinutes,
        videoUrl = videoUrl?.trim(),
        subsUrl = subsUrl?.trim(),
        trailerUrl = trailerUrl?.trim(),
        views = views
    )
}

/**
 * A missing slug becomes an empty string, so getEpg can be called without a null check.
 */
fun TvChannelDto.toDomainTvChannel(): TvChannel {
    return TvChannel(
        id = id,
        title = title,
        slug = slug.orEmpty(),
        logoUrl = logoUrl?.trim(),
        streamUrl = streamUrl?.trim(),
        genres = genres,
        plot = overview,
        referer = referer?.trim()
    )
}
