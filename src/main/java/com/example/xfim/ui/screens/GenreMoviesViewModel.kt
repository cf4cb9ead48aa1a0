package com.example.xfim.ui.screens

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.xfim.R
import com.example.xfim.data.Movie
import com.example.xfim.data.PlaybackPositionManager
import com.example.xfim.data.network.MovieRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Loads one genre's movies page by page; a page shorter than PAGE_SIZE is the last one.
 */
class GenreMoviesViewModel(application: Application, private val genreName: String) : AndroidViewModel(application) {

    private val repository = MovieRepository()

    private val _movies = MutableStateFlow<List<Movie>>(emptyList())
    val movies: StateFlow<List<Movie>> = _movies.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _allMoviesLoaded = MutableStateFlow(false)
    val allMoviesLoaded: StateFlow<Boolean> = _allMoviesLoaded.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    val finishedMovieIds: Flow<Set<Int>> = PlaybackPositionManager(application).finishedMovieIds

    // The page to ask for next; it only advances when a page arrives, so a retry asks again.
    private var nextPage = 1

    init {
        // Starts the first page as soon as the screen's view model exists.
        loadNextPage()
    }

    /** Does nothing while a page is loading or once all are loaded. */
    fun loadNextPage() {
        // The check and the flag are set on the main thread, so two loads never run at once.
        if (_isLoading.value || _allMoviesLoaded.value) return
        _isLoading.value = true
        viewModelScope.launch {
            try {
                val page = repository.searchMovies(query = null, genre = genreName, year = null, page = nextPage, limit = PAGE_SIZE)
                _movies.value = _movies.value + page
                // Advances only after a page arrives, so a failed page is asked for again.
                nextPage++
                _allMoviesLoaded.value = page.size < PAGE_SIZE
            } catch (e: Exception) {
                // A failure leaves allMoviesLoaded unset, so retry() can load again.
                _errorMessage.value = getApplication<Application>().getString(R.string.error_loading_movies, e.message)
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun retry() {
        _errorMessage.value = null
        loadNextPage()
    }

    companion object {
        const val PAGE_SIZE = 24
    }
}
