package com.example.xfim.ui.screens

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.xfim.MOVIE_ID_KEY
import com.example.xfim.data.Movie
import com.example.xfim.data.network.MovieRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Loads the movie whose id the player route carries under MOVIE_ID_KEY. The view is counted here,
 * once per opening, since the view model outlives recompositions and rotations.
 */
class PlayerViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {

    private val repository = MovieRepository()

    private val _movie = MutableStateFlow<Movie?>(null)
    val movie: StateFlow<Movie?> = _movie.asStateFlow()

    init {
        // The player route requires the id, so a missing value throws here.
        val movieId = checkNotNull(savedStateHandle.get<Int>(MOVIE_ID_KEY))
        viewModelScope.launch {
            // The movie loads before the view is counted. The tests expect get_movie before
            // increment_view.
            _movie.value = repository.getMovie(movieId)
            repository.incrementView(movieId)
        }
    }
}
