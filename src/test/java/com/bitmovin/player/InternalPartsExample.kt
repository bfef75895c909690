/*
 * Builds a OneSourcePlayer and prints all buffer levels, with the engine at 30 s and buffered to
 * 45 s, before and after targets are set. It then has the engine report a 720p format and sets the
 * stored status to Playing, so the tracker reports the quality change.
 */
package com.bitmovin.player

import com.bitmovin.android.exoplayer2.Format
import com.bitmovin.android.exoplayer2.analytics.AnalyticsListener.EventTime
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.media.MediaType
import com.bitmovin.player.store.PlaybackStatus
import com.bitmovin.player.tracking.VideoQualityTracker
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Wires the player's buffer and tracking parts for one source, drives the engine stand-in and
 * prints the buffer levels and the quality change that come back. The normal test run leaves it
 * out; start it with `mvn -q test -Dtest=InternalPartsExample`.
 */
@RunWith(RobolectricTestRunner::class)
class InternalPartsExample {
    private val player = OneSourcePlayer()

    /**
     * Reads through the source buffer API, covering every buffer type for every media type.
     */
    private fun printLevels(step: String) {
        println("== $step")
        for (type in BufferType.values()) {
            for (media in MediaType.values()) {
                val level = player.bufferApi.getLevel(type, media)
                println("$media $type: ${level.level} s, target ${level.targetLevel} s")
            }
        }
    }

    @Test
    fun run() {
        val tracker = VideoQualityTracker(player.scopeProvider, player.store, player.sourceProvider, player.eventEmitter, player.exoPlayer)
        player.eventEmitter.on(
            PlayerEvent.VideoPlaybackQualityChanged::class.java,
            EventListener { println("VideoPlaybackQualityChanged: ${it.oldVideoQuality} -> ${it.newVideoQuality}") },
        )

        // Expected to print 15 s forward and 30 s backward, with both targets 0 at first.
        player.playAt(positionMs = 30_000, bufferedMs = 45_000)
        player.updateBufferRanges()
        printLevels("engine at 30 s, buffered to 45 s")
        // Stored through the buffer API, so the second print shows targets of 40 and 20.
        player.bufferApi.setTargetLevel(BufferType.ForwardDuration, 40.0)
        player.bufferApi.setTargetLevel(BufferType.BackwardDuration, 20.0)
        printLevels("after setTargetLevel(forward 40 s, backward 20 s)")

        println("== engine plays a 720p format, then playback starts")
        val format = Format("v720", "video/avc", 2_500_000, 720)
        // Window index 0 plays this source, so the tracker stores this format's quality.
        player.engine.notifyAnalyticsListeners {
            it.onVideoInputFormatChanged(EventTime(player.engine.currentTimeline, 0, null, 0), format, null)
        }
        // Changing the status makes the tracker report the stored quality once idle() runs the
        // collector.
        player.store.playbackState.playbackStatus().value = PlaybackStatus.Playing
        player.idle()
        tracker.dispose()
    }
}
