/*
 * Shows one movie full screen in a Media3 player, first waiting on a spinner until the view model
 * supplies the movie. A local ExoPlayer plays by default, and playback moves to a CastPlayer and
 * back as Cast sessions start and end; the currentPlayer state tracks which player is active, and
 * every control acts through it. The saved position is read once at start to offer a resume
 * dialog, is stored every five seconds while playing, and is stored once more when the screen
 * leaves composition. Double-taps on the left or right edge seek, and vertical drags on the same
 * edges change window brightness or media volume. The screen locks landscape, keeps the display
 * on, hides the system bars and restores all of these on dispose.
 */
package com.example.xfim.ui.screens

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.media.AudioManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brightness5
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.cast.CastPlayer
import androidx.media3.cast.SessionAvailabilityListener
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import androidx.mediarouter.app.MediaRouteButton
import com.example.xfim.data.Movie
import com.example.xfim.data.PlaybackPositionManager
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Subtitle appearance comes from the settings view model, and the movie from the player view
 * model; movieId selects which saved position is read and written.
 */
@Composable
fun PlayerScreen(
    movieId: Int,
    playerViewModel: PlayerViewModel = viewModel(),
    settingsViewModel: SettingsViewModel = viewModel()
) {
    val movie by playerViewModel.movie.collectAsState()
    val context = LocalContext.current
    val activity = context as Activity

    val subtitleTextSize by settingsViewModel.subtitleTextSize.collectAsState()
    val subtitleBgOpacity by settingsViewModel.subtitleBackgroundOpacity.collectAsState()
    val subtitleTextColor by settingsViewModel.subtitleTextColor.collectAsState()
    val subtitleBgColor by settingsViewModel.subtitleBackgroundColor.collectAsState()
    val subtitleFontFamily by settingsViewModel.subtitleFontFamily.collectAsState()

    // Until the movie arrives, only a spinner is shown and nothing below this point is built, so
    // no player exists yet.
    if (movie == null) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }

    val playbackManager = remember { PlaybackPositionManager(context) }
    val coroutineScope = rememberCoroutineScope()
    val audioManager = remember { activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    val showResumeDialog = remember { mutableStateOf(false) }
    val savedPosition = remember { mutableLongStateOf(0L) }
    val isBuffering = remember { mutableStateOf(true) }
    val resizeMode = remember { mutableIntStateOf(AspectRatioFrameLayout.RESIZE_MODE_FIT) }
    val isControllerVisible = remember { mutableStateOf(false) }
    // A window that never set its own brightness reports a negative value; the system's brightness
    // setting (0 to 255) is the starting level then.
    val brightness = remember { mutableFloatStateOf(activity.window.attributes.screenBrightness.takeIf { it >= 0f }?.coerceIn(0f, 1f) ?: (Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128) / 255f)) }
    // Volume is held as a fraction of the music stream's maximum, for example level 9 of 15 gives
    // 0.6; a reported maximum of zero gives 0 instead of dividing by zero.
    val volume = remember {
        val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        mutableFloatStateOf(if (max > 0f) current / max else 0f)
    }
    val showBrightnessIndicator = remember { mutableStateOf(false) }
    val showVolumeIndicator = remember { mutableStateOf(false) }
    // One job is shared by both indicators, so a pending hide for either can be cancelled by the
    // next drag on either side.
    val indicatorJob = remember { mutableStateOf<Job?>(null) }
    // Seek counters hold the seconds queued by repeated double-taps, and the jobs hold the pending
    // delayed seek that a further tap cancels and restarts.
    val forwardSeekSeconds = remember { mutableIntStateOf(0) }
    val backwardSeekSeconds = remember { mutableIntStateOf(0) }
    val forwardSeekJob = remember { mutableStateOf<Job?>(null) }
    val backwardSeekJob = remember { mutableStateOf<Job?>(null) }

    // Text tracks in "ro" are preferred, matching the language given to the subtitle configuration
    // when the media item is built.
    val exoPlayer = remember {
        val trackSelector = DefaultTrackSelector(context).apply {
            setParameters(
                buildUponParameters()
                    .setPreferredTextLanguage("ro")
            )
        }
        ExoPlayer.Builder(context)
            .setTrackSelector(trackSelector)
            .build()
    }

    // Any Throwable from getting the shared Cast context leaves it null; then castPlayer is null
    // and the Cast handoff effect below is never set up.
    val castContext = remember { try { CastContext.getSharedInstance(context) } catch (e: Throwable) { null } }
    val castPlayer = remember(castContext) {
        if (castContext != null) {
            CastPlayer(castContext)
        } else {
            null
        }
    }

    // The active player starts as the ExoPlayer and is switched only by the Cast session listener;
    // the view, gestures and dialog buttons all read it.
    val currentPlayer = remember { mutableStateOf<Player>(exoPlayer) }
    // This holder is refreshed on each recomposition, so the save loop, lifecycle observer and
    // dispose block read the latest player without being restarted.
    val currentPlayerState = rememberUpdatedState(currentPlayer.value)

    // The view is created once; its controller appears only on user interaction, and its own
    // buffering spinner is off because the Compose spinner further down is used instead.
    val playerView = remember {
        PlayerView(context).apply {
            useController = true
            controllerAutoShow = false
            setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
        }
    }

    // A saved position counts only above 10,000 ms, so a movie stopped in its first ten seconds
    // starts without the dialog.
    LaunchedEffect(Unit) {
        val savedPos = playbackManager.getPosition(movieId)
        if (savedPos != null && savedPos > 10000) {
            savedPosition.longValue = savedPos
            showResumeDialog.value = true
            // The flag is set only now, after the resume event and possibly after the media, so
            // playback that either of them started is held here.
            currentPlayer.value.pause()
        }
    }

    // Every 5 s the active player's position is stored, but only when the duration is known
    // (positive) and the position is past 10 s; the loop ends when the effect is cancelled.
    LaunchedEffect(movieId) {
        while (isActive) {
            delay(5000)
            val player = currentPlayerState.value
            val currentPos = player.currentPosition
            val duration = player.duration
            if (duration > 0 && currentPos > 10000) {
                coroutineScope.launch {
                    savePosition(playbackManager, movieId, currentPos, duration)
                }
            }
        }
    }

    // The handoff listener exists only when a Cast player could be made, and it is cleared when
    // the effect leaves.
    if (castPlayer != null) {
        DisposableEffect(castPlayer, exoPlayer) {
            // A new session takes over only from the local player: its position and play intent
            // are carried to the Cast player, and the local player is paused. Without a current
            // media item, the Cast player gets nothing and the local player stays active.
            val sessionAvailabilityListener = object : SessionAvailabilityListener {
                override fun onCastSessionAvailable() {
                    if (currentPlayer.value == exoPlayer) {
                        val position = exoPlayer.currentPosition
                        val playWhenReady = exoPlayer.playWhenReady
                        exoPlayer.pause()

                        castPlayer.playWhenReady = playWhenReady

                        val mediaItem = exoPlayer.currentMediaItem
                        if (mediaItem != null) {
                            castPlayer.setMediaItem(mediaItem, position)
                            currentPlayer.value = castPlayer
                        }
                    }
                }

                // When the session ends, the Cast position is carried back; the local player is
                // sought there, prepared again and always set to play, whatever the earlier play
                // state.
                override fun onCastSessionUnavailable() {
                    if (currentPlayer.value == castPlayer) {
                        val position = castPlayer.currentPosition
                        castPlayer.playWhenReady = false
                        castPlayer.stop()

                        currentPlayer.value = exoPlayer
                        exoPlayer.seekTo(position)
                        exoPlayer.prepare()
                        exoPlayer.playWhenReady = true
                    }
                }
            }
            castPlayer.setSessionAvailabilityListener(sessionAvailabilityListener)
            onDispose {
                castPlayer.setSessionAvailabilityListener(null)
            }
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current

    // Player listener, lifecycle observer and window changes are set up together so that the
    // dispose block can undo all of them in one place.
    DisposableEffect(lifecycleOwner, exoPlayer, castPlayer) {
        val window = activity.window
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        // The brightness is captured here, before any drag can change it, so dispose can put it
        // back.
        val windowBrightness = window.attributes.screenBrightness

        val playerListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Only STATE_BUFFERING shows the spinner; the flag starts true, so the spinner
                // stays up until the first state change.
                isBuffering.value = (playbackState == Player.STATE_BUFFERING)
            }
            override fun onPlayerError(error: PlaybackException) {
                Log.e("PlayerScreen", "Player Error: ${error.errorCode}", error)
            }
        }
        // The listener is attached to whichever player is active when the effect starts.
        currentPlayer.value.addListener(playerListener)

        // Pausing the activity pauses playback; resuming restarts it only when no resume dialog is
        // waiting, since the dialog's buttons start playback themselves.
        val observer = LifecycleEventObserver { _, event ->
            val player = currentPlayerState.value
            when (event) {
                Lifecycle.Event.ON_PAUSE -> player.pause()
                Lifecycle.Event.ON_RESUME -> if (!showResumeDialog.value) player.play()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)

        // Screen kept on, sensor landscape, and system bars hidden; a swipe shows the bars only
        // briefly.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Observer and listener are removed first, then the final position is saved before the
        // players are released below. This save has no 10-second or duration check, unlike the
        // periodic one.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            currentPlayerState.value.removeListener(playerListener)
            currentPlayerState.value.run { playbackManager.savePosition(movieId, currentPosition, duration) }
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Gives the other screens back the brightness the window had before any drag.
            window.attributes = window.attributes.apply { screenBrightness = windowBrightness }
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            insetsController.show(WindowInsetsCompat.Type.systemBars())
            castPlayer?.setSessionAvailabilityListener(null)
            castPlayer?.release()
            exoPlayer.release()
            // Leaves the state pointing at the local player again.
            currentPlayer.value = exoPlayer
        }
    }

    // Media is loaded into the local player each time the movie changes; a missing video URL loads
    // nothing, and any exception while building or setting the item is only logged.
    LaunchedEffect(movie) {
        movie?.videoUrl?.let { url ->
            try {
                // With a subtitle URL, a WebVTT track tagged "ro" and flagged default is attached
                // to the same item.
                val mediaItem = MediaItem.Builder().setUri(url).apply {
                    movie?.subsUrl?.let { subUrl ->
                        setSubtitleConfigurations(listOf(
                            MediaItem.SubtitleConfiguration.Builder(Uri.parse(subUrl))
                                .setMimeType(MimeTypes.TEXT_VTT).setLanguage("ro").setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build()
                        ))
                    }
                }.build()
                // The item always goes to the local player, which is prepared right away; playback
                // starts only when no resume dialog is showing.
                exoPlayer.apply {
                    setMediaItem(mediaItem)
                    prepare()
                    if (!showResumeDialog.value) currentPlayer.value.playWhenReady = true
                }
            } catch (e: Exception) { Log.e("PlayerScreen", "Error setting media item", e) }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        // Runs once: binds the active player, resets the mode state to FIT, and mirrors controller
        // visibility into state, which drives the Cast and resize overlay.
        AndroidView(factory = {
            playerView.apply {
                player = currentPlayer.value
                resizeMode.intValue = AspectRatioFrameLayout.RESIZE_MODE_FIT
                setControllerVisibilityListener(
                    PlayerView.ControllerVisibilityListener { visibility -> isControllerVisible.value = (visibility == View.VISIBLE) }
                )
            }
        }, modifier = Modifier.fillMaxSize(), update = { playerView ->
            if (playerView.player != currentPlayer.value) playerView.player = currentPlayer.value
            if (playerView.resizeMode != resizeMode.intValue) playerView.resizeMode = resizeMode.intValue

            playerView.subtitleView?.apply {
                // Subtitle size is fixed in sp from the settings value.
                setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleTextSize)
                
                // Only these three names map to a typeface; any other value uses the default.
                val typeface = when (subtitleFontFamily) {
                    "Serif" -> Typeface.SERIF
                    "Monospace" -> Typeface.MONOSPACE
                    "SansSerif" -> Typeface.SANS_SERIF
                    else -> Typeface.DEFAULT
                }

                // Arguments are foreground, background, window, edge type, edge color and
                // typeface. The opacity setting replaces the background color's alpha, so black at
                // 0.5 becomes half-transparent black; the window stays clear, with no edge.
                val captionStyle = CaptionStyleCompat(
                    subtitleTextColor,
                    Color(subtitleBgColor).copy(alpha = subtitleBgOpacity).toArgb(),
                    Color.Transparent.toArgb(),
                    CaptionStyleCompat.EDGE_TYPE_NONE,
                    Color.White.toArgb(),
                    typeface
                )
                setStyle(captionStyle)
                // ZOOM fills the view by cropping the video, so subtitles are lifted to 20% of the
                // view height there instead of 8%.
                setBottomPaddingFraction(if (resizeMode.intValue == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) 0.20f else 0.08f)
            }
        })

        // The gesture row covers the central 60% of the height: 15% on each edge for gestures, and
        // an empty 70% between them.
        Row(
            modifier = Modifier.fillMaxWidth().fillMaxHeight(0.6f).align(Alignment.Center),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier.weight(0.15f).fillMaxHeight().pointerInput(Unit) {
                    // Each double-tap adds 10 s and restarts a 1.5 s wait, so taps in quick
                    // succession merge into one seek; three taps give a single 30 s jump back.
                    detectTapGestures(onDoubleTap = {
                        backwardSeekJob.value?.cancel()
                        backwardSeekSeconds.intValue += 10
                        backwardSeekJob.value = coroutineScope.launch {
                            delay(1500)
                            // Live or dynamic items are not sought; the queued seconds are only
                            // cleared.
                            if (currentPlayer.value.isCurrentMediaItemLive || currentPlayer.value.isCurrentMediaItemDynamic) {
                                backwardSeekSeconds.intValue = 0
                                return@launch
                            }
                            // Clamped at zero: at 25 s, a 30 s jump back lands at 0.
                            currentPlayer.value.seekTo(max(0L, currentPlayer.value.currentPosition - backwardSeekSeconds.intValue * 1000L))
                            backwardSeekSeconds.intValue = 0
                        }
                    })
                }.pointerInput(Unit) {
                    // A new drag cancels the pending hide so it cannot end this drag's indicator; the
                    // hide may have been the other indicator's, so that one is hidden at once.
                    detectVerticalDragGestures(
                        onDragStart = { indicatorJob.value?.cancel(); showVolumeIndicator.value = false; showBrightnessIndicator.value = true },
                        onDragEnd = { indicatorJob.value = coroutineScope.launch { hideIndicatorAfterDelay(showBrightnessIndicator) } }
                    ) { _, dragAmount ->
                        brightness.floatValue = (brightness.floatValue + (-dragAmount / 500f)).coerceIn(0f, 1f)
                        activity.window.attributes = activity.window.attributes.apply { screenBrightness = brightness.floatValue }
                    }
                }, contentAlignment = Alignment.Center
            ) {
                // The label shows only while a backward seek is queued.
                if (backwardSeekSeconds.intValue > 0) Text(text = "-${backwardSeekSeconds.intValue} sec", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            }

            // This middle area has no gesture handlers and only spaces the two edge zones apart.
            Box(modifier = Modifier.weight(0.7f).fillMaxHeight())

            Box(
                modifier = Modifier.weight(0.15f).fillMaxHeight().pointerInput(Unit) {
                    // Same queue-and-delay scheme as the left edge, moving forward.
                    detectTapGestures(onDoubleTap = {
                        forwardSeekJob.value?.cancel()
                        forwardSeekSeconds.intValue += 10
                        forwardSeekJob.value = coroutineScope.launch {
                            delay(1500)
                            if (currentPlayer.value.isCurrentMediaItemLive || currentPlayer.value.isCurrentMediaItemDynamic) {
                                forwardSeekSeconds.intValue = 0
                                return@launch
                            }
                            // Clamped to the duration so a seek past the end lands at the end; an
                            // unknown duration (C.TIME_UNSET) sets no bound.
                            currentPlayer.value.seekTo(min(currentPlayer.value.duration.takeIf { it != C.TIME_UNSET } ?: Long.MAX_VALUE, currentPlayer.value.currentPosition + forwardSeekSeconds.intValue * 1000L))
                            forwardSeekSeconds.intValue = 0
                        }
                    })
                }.pointerInput(Unit) {
                    // Dragging up gives a negative dragAmount and raises the level; 500 px of drag
                    // spans the whole 0 to 1 range.
                    detectVerticalDragGestures(
                        onDragStart = { indicatorJob.value?.cancel(); showBrightnessIndicator.value = false; showVolumeIndicator.value = true },
                        onDragEnd = { indicatorJob.value = coroutineScope.launch { hideIndicatorAfterDelay(showVolumeIndicator) } }
                    ) { _, dragAmount ->
                        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        // Clamped to 0 to 1; for example, 0.5 plus a 100 px upward drag gives 0.7.
                        volume.floatValue = (volume.floatValue + (-dragAmount / 500f)).coerceIn(0f, 1f)
                        // The fraction is turned back into a stream level, for example 0.6 of 15
                        // gives 9; flags of 0 ask for no system volume UI.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (volume.floatValue * maxVolume).roundToInt(), 0)
                    }
                }, contentAlignment = Alignment.Center
            ) {
                if (forwardSeekSeconds.intValue > 0) Text(text = "+${forwardSeekSeconds.intValue} sec", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            }
        }

        // Each indicator sits on the same side as its drag zone: brightness left, volume right.
        BrightnessVolumeIndicator(visible = showBrightnessIndicator.value, value = brightness.floatValue, icon = Icons.Default.Brightness5, modifier = Modifier.align(Alignment.CenterStart).padding(start = 64.dp))
        BrightnessVolumeIndicator(visible = showVolumeIndicator.value, value = volume.floatValue, icon = Icons.Default.VolumeUp, modifier = Modifier.align(Alignment.CenterEnd).padding(end = 64.dp))

        // The Cast button and resize button fade in and out with the player's controller.
        AnimatedVisibility(visible = isControllerVisible.value, enter = fadeIn(), exit = fadeOut()) {
            Box(modifier = Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopStart) {
                AndroidView(
                    factory = { ctx ->
                        val mediaRouteButton = MediaRouteButton(ctx)
                        CastButtonFactory.setUpMediaRouteButton(ctx, mediaRouteButton)
                        mediaRouteButton
                    },
                    modifier = Modifier.size(40.dp).align(Alignment.TopEnd)
                )
                // Cycles FIT to ZOOM to FILL and back to FIT; any other mode goes to FIT.
                Button(
                    onClick = {
                        resizeMode.intValue = when (resizeMode.intValue) {
                            AspectRatioFrameLayout.RESIZE_MODE_FIT -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                            AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                        }
                    },
                    modifier = Modifier.align(Alignment.BottomCenter)
                ) {
                    // The label names the current mode and the one the next tap selects.
                    val text = when (resizeMode.intValue) {
                        AspectRatioFrameLayout.RESIZE_MODE_FIT -> "Fit → Zoom"
                        AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> "Zoom → Fill"
                        else -> "Fill → Fit"
                    }
                    Text(text)
                }
            }
        }

        // Driven by the player listener's buffering flag, in place of the player view's own
        // spinner.
        if (isBuffering.value) { CircularProgressIndicator(modifier = Modifier.align(Alignment.Center)) }

        if (showResumeDialog.value) {
            // Minutes are not wrapped at an hour, so 5,025,000 ms shows as 83:45.
            val minutes = TimeUnit.MILLISECONDS.toMinutes(savedPosition.longValue)
            val seconds = TimeUnit.MILLISECONDS.toSeconds(savedPosition.longValue) % 60
            val timeString = String.format("%02d:%02d", minutes, seconds)
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = "Vrei să reiei de unde ai rămas? ($timeString)", color = Color.White)
                    Spacer(modifier = Modifier.height(16.dp))
                    Row {
                        // Resume plays from 5 s before the saved point, so 125,000 ms restarts at
                        // 120,000 ms.
                        Button(onClick = {
                            currentPlayer.value.seekTo((savedPosition.longValue - 5000).coerceAtLeast(0L))
                            currentPlayer.value.playWhenReady = true
                            showResumeDialog.value = false
                        }) { Text("Resume") }
                        Spacer(modifier = Modifier.width(16.dp))
                        // Restart plays from zero and also clears the stored position for this
                        // movie.
                        Button(onClick = {
                            showResumeDialog.value = false
                            currentPlayer.value.seekTo(0)
                            currentPlayer.value.playWhenReady = true
                            coroutineScope.launch { clearSavedPosition(playbackManager, movieId) }
                        }) { Text("Restart") }
                    }
                }
            }
        }
    }
}

/**
 * Shows a level from 0 to 1 as a rounded percentage and as a 100 dp bar, fading in and out with
 * visible.
 */
@Composable
fun BrightnessVolumeIndicator(visible: Boolean, value: Float, icon: ImageVector, modifier: Modifier = Modifier) {
    AnimatedVisibility(visible = visible, modifier = modifier, enter = fadeIn(), exit = fadeOut()) {
        Column(modifier = Modifier.background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(8.dp)).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = Color.White)
            Spacer(modifier = Modifier.height(4.dp))
            // The fraction is rounded to a whole percent, so 0.604 shows as 60%.
            Text(text = "${(value * 100).roundToInt()}%", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(4.dp))
            Box(modifier = Modifier.width(4.dp).height(100.dp).background(Color.Gray.copy(alpha = 0.5f), RoundedCornerShape(2.dp)), contentAlignment = Alignment.TopStart) {
                // The fill takes value as its share of the bar's height and is aligned to the
                // bottom, so it grows upward; 0.25 fills 25 dp.
                Box(modifier = Modifier.fillMaxWidth().fillMaxHeight(value).background(Color.White, RoundedCornerShape(2.dp)).align(Alignment.BottomCenter))
            }
        }
    }
}
