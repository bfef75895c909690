/*
 * Forwards the player's analytics track-change events for this source to the translator, with each
 * event tagged with the store's matching period id. It registers its listener at construction and
 * removes it on dispose. An event is dropped when it has no media period, when it belongs to
 * another source, or when no period in the store matches it.
 */
package com.bitmovin.player.tracking

import com.bitmovin.android.exoplayer2.Tracks
import com.bitmovin.android.exoplayer2.analytics.AnalyticsListener
import com.bitmovin.player.core.Disposable
import com.bitmovin.player.exoplayer.ExoPlayerWrapper
import com.bitmovin.player.exoplayer.TimelinePeriodResolver
import com.bitmovin.player.period.PeriodMatcher
import com.bitmovin.player.period.PeriodUidHolder
import com.bitmovin.player.store.TrackStore
import javax.inject.Inject

internal class TrackChangeTracker @Inject constructor(
    private val sourceId: String,
    private val store: TrackStore,
    private val mediaTrackTranslator: TrackChangeListener,
    private val exoPlayer: ExoPlayerWrapper,
) : Disposable {

    private val tracksListener: AnalyticsListener = object : AnalyticsListener {
        override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
            // Without a media period id there is no period to resolve a source or store key from.
            val currentEventMediaPeriodId = eventTime.mediaPeriodId ?: return
            val currentEventSourceId =
                TimelinePeriodResolver.getSourceId(eventTime.timeline, currentEventMediaPeriodId)
            if (sourceId != currentEventSourceId) {
                return
            }

            // Uses the first store period whose id matches the event's period uid. If the store
            // has not registered that period yet, the change is not forwarded.
            val targetPeriodId = store.state.periods().value.keys.firstOrNull {
                PeriodMatcher.matches(it, PeriodUidHolder.create(currentEventMediaPeriodId.periodUid))
            } ?: return

            dispatchTracksChanged(mediaTrackTranslator, targetPeriodId, tracks, eventTime.timeline)
        }
    }

    init {
        exoPlayer.addAnalyticsListener(tracksListener)
    }

    override fun dispose() {
        exoPlayer.removeAnalyticsListener(tracksListener)
    }
}
