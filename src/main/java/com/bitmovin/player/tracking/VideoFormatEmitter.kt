/*
 * For each source id collected, reads the player's current video format. If a format is present,
 * it dispatches a video quality change built with the config of the source the store currently
 * marks as current. If no format is present, it dispatches nothing.
 */
package com.bitmovin.player.tracking

import com.bitmovin.player.mapping.VideoQualityFactory
import com.bitmovin.player.store.action.VideoQualityChangedEvent
import kotlinx.coroutines.flow.FlowCollector

internal class VideoFormatEmitter(
    private val tracker: VideoQualityTracker,
) : FlowCollector<String> {
    override suspend fun emit(sourceItemId: String) {
        tracker.exoPlayer.videoFormat?.let { videoFormat ->
            tracker.store.dispatch(
                VideoQualityChangedEvent(
                    VideoQualityFactory.create(videoFormat, tracker.getCurrentSourceConfig()),
                ),
            )
        }
    }
}
