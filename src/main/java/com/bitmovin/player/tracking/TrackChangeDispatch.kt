/*
 * Flattens a Tracks snapshot into the media track groups it wraps and passes them to the listener,
 * keeping their order, along with the period id and timeline. An empty snapshot is still
 * dispatched, as an empty array.
 */
package com.bitmovin.player.tracking

import com.bitmovin.android.exoplayer2.Timeline
import com.bitmovin.android.exoplayer2.Tracks
import com.bitmovin.android.exoplayer2.source.TrackGroupArray
import com.bitmovin.player.period.PeriodId

private fun collectTrackGroups(
    trackChangeListener: TrackChangeListener,
    periodId: PeriodId,
    tracks: Tracks,
    timeline: Timeline,
) {
    trackChangeListener.onTracksChanged(
        periodId,
        TrackGroupArray(*tracks.groups.map { it.mediaTrackGroup }.toTypedArray()),
        timeline,
    )
}

internal fun dispatchTracksChanged(
    trackChangeListener: TrackChangeListener,
    periodId: PeriodId,
    tracks: Tracks,
    timeline: Timeline,
) = collectTrackGroups(trackChangeListener, periodId, tracks, timeline)
