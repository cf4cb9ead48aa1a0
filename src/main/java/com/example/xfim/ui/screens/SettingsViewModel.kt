package com.example.xfim.ui.screens

import android.app.Application
import android.content.Context
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import com.example.xfim.data.DisplayMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The user's display and subtitle settings, read once from SharedPreferences; each missing value
 * falls back to a grid of movies and readable white subtitles on a half-transparent black box.
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Tests write to the same "settings" file before launching.
     */
    private val prefs = application.getSharedPreferences("settings", Context.MODE_PRIVATE)

    val movieDisplayMode: StateFlow<DisplayMode> =
        MutableStateFlow(DisplayMode.valueOf(prefs.getString("movie_display_mode", null) ?: DisplayMode.GRID.name)).asStateFlow()

    /** In sp. */
    val subtitleTextSize: StateFlow<Float> = MutableStateFlow(prefs.getFloat("subtitle_text_size", 20f)).asStateFlow()

    /** From 0 (clear) to 1 (opaque). */
    val subtitleBackgroundOpacity: StateFlow<Float> =
        MutableStateFlow(prefs.getFloat("subtitle_background_opacity", 0.5f)).asStateFlow()

    /** ARGB. */
    val subtitleTextColor: StateFlow<Int> = MutableStateFlow(prefs.getInt("subtitle_text_color", Color.WHITE)).asStateFlow()

    /** ARGB. */
    val subtitleBackgroundColor: StateFlow<Int> =
        MutableStateFlow(prefs.getInt("subtitle_background_color", Color.BLACK)).asStateFlow()

    /** "Serif", "Monospace", "SansSerif"; any other name uses the default typeface. */
    val subtitleFontFamily: StateFlow<String> =
        MutableStateFlow(prefs.getString("subtitle_font_family", null) ?: "Default").asStateFlow()
}
