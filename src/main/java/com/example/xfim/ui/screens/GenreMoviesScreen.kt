/*
 * Shows the movies of one genre as a scrolling list or grid, driven by a per-genre
 * GenreMoviesViewModel and the shared display mode from SettingsViewModel. Their flows are
 * collected as Compose state, so any new emission recomposes the screen. The body picks one of
 * three states in a fixed order: an error view with retry first, then a centered spinner while
 * nothing has loaded yet, and otherwise the grid. Each grid cell gets the whole list, its index
 * and the loading flags. A full-width footer spinner shows while more movies load.
 */
package com.example.xfim.ui.screens

import android.app.Application
import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.xfim.R
import com.example.xfim.data.DisplayMode
import com.example.xfim.ui.navigation.AppBottomBar

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GenreMoviesScreen(
    genreName: String,
    navController: NavController,
    settingsViewModel: SettingsViewModel = viewModel()
) {
    // The factory needs an Application, so the application context is cast; if that context were
    // not an Application this would throw ClassCastException.
    val context = LocalContext.current.applicationContext as Application

    // The factory is only used when the current owner has no GenreMoviesViewModel yet; later
    // recompositions get the same instance, still bound to the genre it was first created with.
    val viewModel: GenreMoviesViewModel = viewModel(
        factory = GenreMoviesViewModelFactory(context, genreName)
    )

    val movies by viewModel.movies.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val allMoviesLoaded by viewModel.allMoviesLoaded.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState() // Manejo de errores
    val displayMode by settingsViewModel.movieDisplayMode.collectAsState()
    // Unlike the other flows this one needs an initial value, so until its first emission every
    // movie is treated as not finished.
    val finishedMovieIds by viewModel.finishedMovieIds.collectAsState(initial = emptySet())

    // Detectar orientación
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Vista Lista (1 columna) o Grid (3 o 5 columnas según orientación)
    val columns = when (displayMode) {
        // Every mode other than LIST falls to the grid branch, for example 3 columns in portrait
        // and 5 in landscape.
        DisplayMode.LIST -> GridCells.Fixed(1)
        else -> if (isLandscape) GridCells.Fixed(5) else GridCells.Fixed(3)
    }

    val backgroundColor = MaterialTheme.colorScheme.background

    // innerPadding from the Scaffold keeps the content clear of the top bar and the bottom
    // navigation bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "${stringResource(R.string.genre_films_section)} $genreName",
                        fontSize = 19.sp,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        },
        bottomBar = {
            AppBottomBar(navController)
        },
        containerColor = backgroundColor
    ) { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding).fillMaxSize()) {
            // Manejo de errores
            if (errorMessage != null) {
                // The delegated property cannot be smart-cast, so the non-null assertion is needed
                // after the check; the error hides the grid even when movies were already loaded.
                ErrorState(errorMessage!!) { viewModel.retry() }
            } else if (isLoading && movies.isEmpty()) {
                // The centered spinner is used only while the list is still empty; once movies
                // exist, loading is shown as a grid footer so the loaded items stay visible.
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.tertiary
                )
            } else {
                LazyVerticalGrid(
                    columns = columns,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The item value is ignored; the cell reads its movie from the full list by
                    // index.
                    itemsIndexed(movies) { index, _ ->
                        GenreMovieItem(
                            movies = movies,
                            index = index,
                            viewModel = viewModel,
                            navController = navController,
                            isLoading = isLoading,
                            allMoviesLoaded = allMoviesLoaded,
                            finishedMovieIds = finishedMovieIds,
                            displayMode = displayMode
                        )
                    }

                    if (isLoading) {
                        // maxLineSpan makes the footer take a whole row, so it is one centered
                        // cell rather than a single column, for example all 5 columns in a
                        // landscape grid.
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            LoadingIndicator()
                        }
                    }
                }
            }
        }
    }
}
