/*
 * Forwards reads of the engine's playback looper, timeline, positions and video format, and the
 * adding and removing of analytics listeners, to the wrapped ExoPlayer, keeping no state of its
 * own. Positions are the engine's milliseconds; SourceBufferPositionTranslator adds the window
 * start and divides by 1000.
 */
package com.bitmovin.player.exoplayer

import android.os.Looper
import com.bitmovin.android.exoplayer2.ExoPlayer
import com.bitmovin.android.exoplayer2.Format
import com.bitmovin.android.exoplayer2.Timeline
import com.bitmovin.android.exoplayer2.analytics.AnalyticsListener

/** The player's access to the engine. */
internal class ExoPlayerWrapper(private val exoPlayer: ExoPlayer) {
    val playbackLooper: Looper
        get() = exoPlayer.playbackLooper

    val currentTimeline: Timeline
        get() = exoPlayer.currentTimeline

    val currentPosition: Long
        get() = exoPlayer.currentPosition

    val bufferedPosition: Long
        get() = exoPlayer.bufferedPosition

    val videoFormat: Format?
        get() = exoPlayer.videoFormat

    fun addAnalyticsListener(listener: AnalyticsListener) = exoPlayer.addAnalyticsListener(listener)

    fun removeAnalyticsListener(listener: AnalyticsListener) = exoPlayer.removeAnalyticsListener(listener)
}
