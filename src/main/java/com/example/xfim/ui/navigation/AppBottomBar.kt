package com.example.xfim.ui.navigation

import android.net.Uri
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringArrayResource
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.example.xfim.R

/** The genre route's argument; the bottom bar reads it to select the genre on screen. */
const val GENRE_NAME_KEY = "genreName"

/**
 * One item per genre of R.array.genres; the genre on screen is selected and a tap opens another.
 */
@Composable
fun AppBottomBar(navController: NavController) {
    // Read as state, so the selection follows every navigation.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Null on the player route, which has no genre argument, so then no item is selected.
    val currentGenre = backStackEntry?.arguments?.getString(GENRE_NAME_KEY)
    NavigationBar {
        stringArrayResource(R.array.genres).forEach { genre ->
            NavigationBarItem(
                selected = genre == currentGenre,
                // Genre names may hold spaces and diacritics, so they are encoded into the route.
                onClick = { if (genre != currentGenre) navController.navigate("genre/${Uri.encode(genre)}") },
                icon = { Icon(Icons.Default.Movie, contentDescription = null) },
                label = { Text(genre) }
            )
        }
    }
}
