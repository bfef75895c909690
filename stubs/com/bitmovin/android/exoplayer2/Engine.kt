// Stand-in for the video engine, which can't be had here: a plain player whose state is set by
// whoever drives it (an example or a test), with only the members that the project's code calls.
package com.bitmovin.android.exoplayer2

import android.os.Looper
import com.bitmovin.android.exoplayer2.analytics.AnalyticsListener
import com.bitmovin.android.exoplayer2.source.TrackGroup

object C {
    const val TIME_UNSET = Long.MIN_VALUE + 1
    const val INDEX_UNSET = -1
}

/** Windows, each playing one source, over periods; positions are in milliseconds. */
class Timeline(private val windows: List<Window>, private val periods: List<Period>) {
    class Window(
        val sourceId: String? = null,
        val firstPeriodIndex: Int = 0,
        val lastPeriodIndex: Int = 0,
        val windowStartTimeMs: Long = C.TIME_UNSET,
    )

    class Period(val uid: Any? = null, val windowIndex: Int = 0, val positionInWindowMs: Long = 0)

    val windowCount: Int get() = windows.size

    /**
     * Returns the stored window and ignores the one passed in. ExoPlayer's Timeline fills and
     * returns the given object.
     */
    fun getWindow(windowIndex: Int, window: Window): Window = windows[windowIndex]

    fun getPeriod(periodIndex: Int, period: Period): Period = periods[periodIndex]

    fun getIndexOfPeriod(uid: Any): Int = periods.indexOfFirst { it.uid == uid }
}

class Tracks(val groups: List<Group>) {
    class Group(val mediaTrackGroup: TrackGroup)
}

class Format(
    val id: String? = null,
    val sampleMimeType: String? = null,
    val bitrate: Int = -1,
    val height: Int = -1,
)

class ExoPlayer(val playbackLooper: Looper) {
    private val analyticsListeners = mutableListOf<AnalyticsListener>()
    var currentTimeline = Timeline(emptyList(), emptyList())
    var currentPosition = 0L
    var bufferedPosition = 0L
    var videoFormat: Format? = null

    fun addAnalyticsListener(listener: AnalyticsListener) {
        analyticsListeners += listener
    }

    fun removeAnalyticsListener(listener: AnalyticsListener) {
        analyticsListeners -= listener
    }

    /** Calls each analytics listener, as the engine does when something happens. */
    fun notifyAnalyticsListeners(call: (AnalyticsListener) -> Unit) = analyticsListeners.toList().forEach(call)
}
