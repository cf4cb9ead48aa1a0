// Stand-in for media3-cast's SessionAvailabilityListener (media3-cast is not served here).
package androidx.media3.cast

/** Told when a cast session starts or ends. */
interface SessionAvailabilityListener {
    fun onCastSessionAvailable()

    fun onCastSessionUnavailable()
}
