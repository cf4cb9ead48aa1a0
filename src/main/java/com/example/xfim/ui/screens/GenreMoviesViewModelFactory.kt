/*
 * Builds a GenreMoviesViewModel for one genre whatever class is asked for. The cast is unchecked,
 * so it must be requested only for that class.
 */
package com.example.xfim.ui.screens

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class GenreMoviesViewModelFactory(
    private val application: Application,
    private val genreName: String
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return GenreMoviesViewModel(application, genreName) as T
    }
}
