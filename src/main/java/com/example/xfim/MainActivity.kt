/*
 * Sets TmdbApp, wrapped in XfimTheme, as the activity's Compose content, and a preview renders the
 * same tree for the design tools.
 */
package com.example.xfim

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.example.xfim.ui.theme.XfimTheme

const val MOVIE_ID_KEY = "movieId"

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            XfimTheme {
                TmdbApp()
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
    // Passes true to XfimTheme, while the activity relies on the theme's default argument.
    XfimTheme(true) {
        TmdbApp()
    }
}
