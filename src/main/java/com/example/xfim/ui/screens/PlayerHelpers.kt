package com.example.xfim.ui.screens

import androidx.compose.runtime.MutableState
import com.example.xfim.data.PlaybackPositionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Storage runs on the IO dispatcher so the player's periodic saves never block the main thread.
suspend fun savePosition(manager: PlaybackPositionManager, movieId: Int, position: Long, duration: Long) {
    withContext(Dispatchers.IO) { manager.savePosition(movieId, position, duration) }
}

suspend fun clearSavedPosition(manager: PlaybackPositionManager, movieId: Int) {
    // Clears on the IO dispatcher, like savePosition.
    withContext(Dispatchers.IO) { manager.clearPosition(movieId) }
}

/** Hides the brightness or volume indicator once the user has had time to read it. */
suspend fun hideIndicatorAfterDelay(state: MutableState<Boolean>) {
    // Cancelling this coroutine within the 1.5 s leaves the indicator shown.
    delay(1500)
    state.value = false
}
