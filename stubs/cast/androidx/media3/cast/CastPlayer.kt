// Stand-in for media3-cast's CastPlayer (media3-cast is not served here): a player that holds the
// media item, position and play state handed to it and plays nothing on a receiver.
package androidx.media3.cast

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import com.google.android.gms.cast.framework.CastContext
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

class CastPlayer(@Suppress("unused") private val castContext: CastContext) : SimpleBasePlayer(Looper.getMainLooper()) {

    private var mediaItems: List<MediaItem> = emptyList()
    private var positionMs = 0L
    private var playWhenReady = false
    private var sessionAvailabilityListener: SessionAvailabilityListener? = null

    /**
     * Here the listener is only stored and never called. In media3-cast, CastPlayer tells it when
     * a cast session becomes available or unavailable.
     */
    fun setSessionAvailabilityListener(listener: SessionAvailabilityListener?) {
        sessionAvailabilityListener = listener
    }

    override fun getState(): State {
        return State.Builder()
            .setAvailableCommands(
                Player.Commands.Builder().addAll(
                    COMMAND_PLAY_PAUSE, COMMAND_SET_MEDIA_ITEM, COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM,
                    COMMAND_GET_CURRENT_MEDIA_ITEM, COMMAND_GET_TIMELINE, COMMAND_STOP, COMMAND_RELEASE
                ).build()
            )
            .setPlaylist(mediaItems.map { MediaItemData.Builder(it).setMediaItem(it).build() })
            .setContentPositionMs(positionMs)
            .setPlayWhenReady(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
            .build()
    }

    /**
     * startIndex is ignored here, unlike media3-cast, which starts at that item.
     */
    override fun handleSetMediaItems(mediaItems: MutableList<MediaItem>, startIndex: Int, startPositionMs: Long): ListenableFuture<*> {
        this.mediaItems = mediaItems.toList()
        positionMs = if (startPositionMs == C.TIME_UNSET) 0L else startPositionMs
        return Futures.immediateVoidFuture()
    }

    override fun handleSeek(mediaItemIndex: Int, positionMs: Long, seekCommand: Int): ListenableFuture<*> {
        this.positionMs = positionMs
        return Futures.immediateVoidFuture()
    }

    override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<*> {
        this.playWhenReady = playWhenReady
        return Futures.immediateVoidFuture()
    }

    override fun handleStop(): ListenableFuture<*> = Futures.immediateVoidFuture()

    override fun handleRelease(): ListenableFuture<*> = Futures.immediateVoidFuture()
}
