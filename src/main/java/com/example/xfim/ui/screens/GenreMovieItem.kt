/*
 * Draws one movie of a genre's grid or list. When its cell comes near the end of the loaded
 * movies, it asks the view model for the next page. A tap on either layout opens the player route
 * with the movie's id. The poster keeps a 2:3 frame and shows a check mark for finished movies.
 * The file also holds an error panel with a retry button and a centred loading spinner.
 */
package com.example.xfim.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.example.xfim.R
import com.example.xfim.data.DisplayMode
import com.example.xfim.data.Movie

// How many cells before the end of the list ask for the next page, so it arrives before the user
// reaches the end.
private const val PREFETCH_DISTANCE = 6

/**
 * Takes the whole list and an index rather than one movie, so it can tell how close the cell is to
 * the end.
 */
@Composable
fun GenreMovieItem(
    movies: List<Movie>,
    index: Int,
    viewModel: GenreMoviesViewModel,
    navController: NavController,
    isLoading: Boolean,
    allMoviesLoaded: Boolean,
    finishedMovieIds: Set<Int>,
    displayMode: DisplayMode
) {
    val movie = movies[index]
    // With 24 movies loaded, indices 18 to 23 qualify (24 - 6 = 18). The loading and all-loaded
    // flags stop it from asking while a page is in flight or after the last page.
    if (index >= movies.size - PREFETCH_DISTANCE && !isLoading && !allMoviesLoaded) {
        // Keyed on the list size, so a cell still in range asks at most once per list length.
        // loadNextPage also ignores calls while a page is loading.
        LaunchedEffect(movies.size) { viewModel.loadNextPage() }
    }
    val finished = movie.id in finishedMovieIds
    // Both layouts start from this same clickable modifier, so the whole row or cell is the tap
    // target.
    val openPlayer = Modifier.clickable { navController.navigate("player/${movie.id}") }

    // The list shows an 80 dp poster beside a single title. The grid shows a poster as wide as its
    // cell and a title cut to two lines.
    if (displayMode == DisplayMode.LIST) {
        Row(modifier = openPlayer.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            MoviePoster(movie, finished, Modifier.width(80.dp))
            Text(text = movie.title, modifier = Modifier.padding(start = 12.dp), fontSize = 16.sp)
        }
    } else {
        Column(modifier = openPlayer) {
            MoviePoster(movie, finished, Modifier.fillMaxWidth())
            Text(text = movie.title, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * The 2:3 frame and surface-variant background give the cell its size and colour before the image
 * loads.
 */
@Composable
private fun MoviePoster(movie: Movie, finished: Boolean, modifier: Modifier) {
    Box(modifier = modifier.aspectRatio(2f / 3f).clip(RoundedCornerShape(8.dp)).background(MaterialTheme.colorScheme.surfaceVariant)) {
        // Crop fills the frame without distortion and cuts off whatever falls outside 2:3.
        AsyncImage(model = movie.posterUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        // The mark sits in the top-end corner on a black circle, so it stays visible on light
        // posters.
        if (finished) {
            Icon(
                Icons.Default.CheckCircle,
                contentDescription = stringResource(R.string.watched),
                tint = Color(0xFF4CAF50),
                modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).background(Color.Black, CircleShape)
            )
        }
    }
}

/**
 * Fills the screen and centres the message, in the error colour, above a button that calls
 * onRetry.
 */
@Composable
fun ErrorState(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = message, color = MaterialTheme.colorScheme.error)
        Button(onClick = onRetry, modifier = Modifier.padding(top = 16.dp)) {
            Text(stringResource(R.string.retry))
        }
    }
}

/**
 * Centres the spinner in a full-width row with 16 dp of padding.
 */
@Composable
fun LoadingIndicator() {
    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.Center) {
        CircularProgressIndicator()
    }
}
