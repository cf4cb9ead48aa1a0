/*
 * Wraps the API client behind suspend functions that turn network DTOs into Movie and TvChannel
 * models through the two mappers at the end. Most methods catch any exception and return an empty
 * list, null or nothing, so callers see a failure as absence; getHomeMovies and searchMovies let
 * errors reach the caller instead. EPG lookups return the current and next program, with the
 * current one's progress worked out from the device clock. getTvChannel fetches the whole channel
 * list again on every call and searches it by id.
 */
package com.example.xfim.data.network

import android.util.Log
import com.example.xfim.data.Movie
import com.example.xfim.data.TvChannel
import com.example.xfim.data.TvProgram
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MovieRepository {

    /**
     * Obtained once per repository; every method below calls through this instance.
     */
    private val api = RetrofitClient.getInstance()

    suspend fun getHomeMovies(page: Int, limit: Int): List<Movie> {
        val response = api.homeMovie(page = page, limit = limit)
        // Network or parsing errors are not caught here and reach the caller.
        return response.items.map { dto -> dto.toDomainMovie() }
    }

    suspend fun searchMovies(
        query: String?,
        genre: String?,
        year: Int?,
        page: Int,
        limit: Int
    ): List<Movie> {
        val response = api.searchMovies(
            query = query,
            genre = genre,
            year = year,
            page = page,
            limit = limit
        )
        return response.items.map { dto -> dto.toDomainMovie() }
    }

    suspend fun getAvailableYears(): List<Int> {
        return try {
            // A failed request yields the same empty list as a server with no years.
            api.getYears().items
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getFeaturedMovies(): List<Movie> {
        return try {
            val response = api.getFeatured()
            response.items.map { dto -> dto.toDomainMovie() }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getTvChannels(): List<TvChannel> {
        try {
            Log.d("MovieRepository", "Fetching TV channels from API...")
            val response = api.getTv()
            return response.items.map { dto -> dto.toDomainTvChannel() }
        } catch (e: Exception) {
            // The empty list also makes getTvChannel return null for every id.
            Log.e("MovieRepository", "FATAL ERROR fetching TV: ${e.message}", e)
            return emptyList()
        }
    }

    suspend fun getEpgForChannel(slug: String): Pair<TvProgram?, TvProgram?> {
        if (slug.isBlank()) {
            return Pair(null, null)
        }
        return try {
            val epgDto = api.getEpg(slug)
            val now = epgDto.now?.let {
                TvProgram(it.title, it.description, it.start, it.end, calculateProgress(it.start, it.end))
            }
            val next = epgDto.next?.let {
                // The next program has not started, so its progress is fixed at 0.
                TvProgram(it.title, it.description, it.start, it.end, 0)
            }
            Pair(now, next)
        } catch (e: Exception) {
            Log.e("MovieRepository", "Error fetching EPG for $slug: ${e.message}")
            Pair(null, null)
        }
    }

    // Percentage (0..100) of today's "HH:mm" time slot that has already elapsed
    private fun calculateProgress(startStr: String?, endStr: String?): Int {
        if (startStr == null || endStr == null) return 0
        return try {
            // Parsing "HH:mm" alone gives a date on the epoch day; the set calls below keep the
            // hour and minute but move the date to today.
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            val nowCalendar = Calendar.getInstance()
            val startTime = Calendar.getInstance()
            // A null parse result returns 0; a malformed string throws and the catch below also
            // returns 0.
            startTime.time = sdf.parse(startStr) ?: return 0
            startTime.set(
                nowCalendar.get(Calendar.YEAR),
                nowCalendar.get(Calendar.MONTH),
                nowCalendar.get(Calendar.DAY_OF_MONTH)
            )
            val endTime = Calendar.getInstance()
            endTime.time = sdf.parse(endStr) ?: return 0
            endTime.set(
                nowCalendar.get(Calendar.YEAR),
                nowCalendar.get(Calendar.MONTH),
                nowCalendar.get(Calendar.DAY_OF_MONTH)
            )
            // A slot ending before it starts runs past midnight
            if (endTime.before(startTime)) {
                // For 23:30 to 00:30, end moves to tomorrow, so the span is 60 minutes instead of
                // negative; after midnight, before the end, the start moves to yesterday instead.
                if (nowCalendar.before(endTime)) startTime.add(Calendar.DAY_OF_MONTH, -1) else endTime.add(Calendar.DAY_OF_MONTH, 1)
            }
            val totalDuration = endTime.timeInMillis - startTime.timeInMillis
            val elapsed = nowCalendar.timeInMillis - startTime.timeInMillis
            // Equal start and end, such as 10:00 to 10:00, give a zero span, so 0 is returned
            // rather than dividing by it. For 20:00 to 21:00 at 20:15, elapsed is 15 of 60
            // minutes, giving 25; before the start the negative value is clamped to 0, and after
            // the end it is clamped to 100.
            if (totalDuration <= 0L) return 0
            (elapsed.toFloat() / totalDuration * 100).toInt().coerceIn(0, 100)
        } catch (e: Exception) {
            0
        }
    }

    suspend fun getMovie(id: Int): Movie? {
        return try {
            val response = api.getMovie(id = id)
            response.item.toDomainMovie()
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getTvChannel(id: Int): TvChannel? {
        return try {
            val channels = getTvChannels()
            // Returns null when no channel has this id, or when the channel list came back empty.
            channels.find { it.id == id }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun incrementView(id: Int) {
        try {
            // Failures are swallowed, so the caller cannot tell whether the count changed.
            api.incrementView(id = id)
        } catch (e: Exception) {
            // ignore silently
        }
    }
}

/**
 * URL fields are trimmed of surrounding whitespace; null URLs stay null.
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

fun TvChannelDto.toDomainTvChannel(): TvChannel {
    // Same trimming as for movies; slug alone is made non-null.
    return TvChannel(
        id = id,
        title = title,
        slug = slug.orEmpty(),
        logoUrl = logoUrl?.trim(),
        streamUrl = streamUrl?.trim(),
        genres = genres,
        overview = overview,
        referer = referer?.trim()
    )
}
