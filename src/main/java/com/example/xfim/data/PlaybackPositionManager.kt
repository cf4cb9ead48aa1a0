package com.example.xfim.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Keeps each movie's last playback position, and the ids of movies watched to the end, in
 * SharedPreferences.
 */
class PlaybackPositionManager(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("playback_positions", Context.MODE_PRIVATE)

    /** The saved position in ms, or null when none was saved. */
    fun getPosition(movieId: Int): Long? {
        val key = positionKey(movieId)
        // getLong needs a default, so contains() tells a saved 0 from no saved position.
        return if (prefs.contains(key)) prefs.getLong(key, 0L) else null
    }

    /**
     * A position in the last 5% of a known duration marks the movie finished and drops its
     * position, so it starts over next time instead of offering to resume at the credits.
     */
    fun savePosition(movieId: Int, position: Long, duration: Long) {
        // With duration 100_000, position 95_000 counts as finished and 94_999 is saved. A
        // duration of 0 or less always saves the position.
        if (duration > 0 && position >= duration * 0.95) {
            prefs.edit()
                .remove(positionKey(movieId))
                .putStringSet(FINISHED_KEY, prefs.getStringSet(FINISHED_KEY, emptySet()).orEmpty() + movieId.toString())
                .apply()
        } else {
            prefs.edit().putLong(positionKey(movieId), position).apply()
        }
    }

    fun clearPosition(movieId: Int) {
        prefs.edit().remove(positionKey(movieId)).apply()
    }

    /** The finished ids now and after every change, so a list shows marks as soon as they are saved. */
    val finishedMovieIds: Flow<Set<Int>> = callbackFlow {
        // SharedPreferences holds listeners weakly, and this local keeps the listener alive until
        // awaitClose.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == FINISHED_KEY) trySend(finishedIds())
        }
        // Registering before the first read means a change in between is still sent.
        prefs.registerOnSharedPreferenceChangeListener(listener)
        send(finishedIds())
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    private fun finishedIds(): Set<Int> =
        prefs.getStringSet(FINISHED_KEY, emptySet()).orEmpty().map { it.toInt() }.toSet()

    private fun positionKey(movieId: Int) = "position_$movieId"

    private companion object {
        const val FINISHED_KEY = "finished_ids"
    }
}
