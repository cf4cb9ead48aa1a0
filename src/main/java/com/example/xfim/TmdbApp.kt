/*
 * Sets up two routes: the genre screen, which is the start destination, and the player. The genre
 * argument falls back to the first name in R.array.genres, so the start route opens without any
 * argument. The player takes an integer movie id.
 */
package com.example.xfim

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringArrayResource
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.xfim.ui.navigation.GENRE_NAME_KEY
import com.example.xfim.ui.screens.GenreMoviesScreen
import com.example.xfim.ui.screens.PlayerScreen

/**
 * The app's screens: a genre's movies, starting at the first genre of the bottom bar, and the
 * player of one movie.
 */
@Composable
fun TmdbApp() {
    val navController = rememberNavController()
    // Read on each composition. Both the route's default value and the null fallback below use it.
    val firstGenre = stringArrayResource(R.array.genres).first()
    // The start route keeps its placeholder, and the argument's default value fills it with the
    // first genre.
    NavHost(navController = navController, startDestination = "genre/{$GENRE_NAME_KEY}") {
        composable(
            "genre/{$GENRE_NAME_KEY}",
            arguments = listOf(navArgument(GENRE_NAME_KEY) { defaultValue = firstGenre })
        ) { entry ->
            GenreMoviesScreen(genreName = entry.arguments?.getString(GENRE_NAME_KEY) ?: firstGenre, navController = navController)
        }
        // The id is parsed as an Int. The 0 fallback applies only if the entry carries no
        // arguments.
        composable(
            "player/{$MOVIE_ID_KEY}",
            arguments = listOf(navArgument(MOVIE_ID_KEY) { type = NavType.IntType })
        ) { entry ->
            PlayerScreen(movieId = entry.arguments?.getInt(MOVIE_ID_KEY) ?: 0)
        }
    }
}
