package com.bitmovin.player.tracking

import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.store.PlaybackStatus
import kotlinx.coroutines.flow.FlowCollector

/** On each playback status change, reports the stored video quality when it differs from the last one reported. */
internal class PlaybackStateEmitter(
    private val tracker: VideoQualityTracker,
) : FlowCollector<PlaybackStatus> {
    override suspend fun emit(value: PlaybackStatus) {
        // Read at each status change, so several format changes in between come out as one report.
        val newQuality = tracker.store.playbackState.videoQuality.value
        if (newQuality != tracker.currentVideoQuality) {
            tracker.eventEmitter.emit(PlayerEvent.VideoPlaybackQualityChanged(tracker.currentVideoQuality, newQuality))
            // Set after emitting, so listeners get the previous quality as the old one.
            tracker.currentVideoQuality = newQuality
        }
    }
}
