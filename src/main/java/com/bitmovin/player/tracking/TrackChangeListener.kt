/*
 * Callback that receives the track groups of one period together with the timeline they were
 * reported against.
 */
package com.bitmovin.player.tracking

import com.bitmovin.android.exoplayer2.Timeline
import com.bitmovin.android.exoplayer2.source.TrackGroupArray
import com.bitmovin.player.period.PeriodId

internal fun interface TrackChangeListener {
    fun onTracksChanged(
        periodId: PeriodId,
        trackGroups: TrackGroupArray,
        timeline: Timeline,
    )
}
