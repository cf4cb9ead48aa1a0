package com.example.xfim.data

/**
 * How the movie screens lay out their movies: a grid of posters or a one-column list.
 */
enum class DisplayMode {
    /**
     * Names are stored in settings and read back with valueOf, so renaming one breaks saved
     * values.
     */
    GRID,
    LIST
}
