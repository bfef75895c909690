// Stand-in for the video engine's analytics listener, with only the callbacks called.
package com.bitmovin.android.exoplayer2.analytics

import com.bitmovin.android.exoplayer2.Format
import com.bitmovin.android.exoplayer2.Timeline
import com.bitmovin.android.exoplayer2.Tracks
import com.bitmovin.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.bitmovin.android.exoplayer2.source.MediaPeriodId

interface AnalyticsListener {
    /**
     * Unlike the engine's EventTime, this one has no realtimeMs or playback positions.
     */
    class EventTime(
        val timeline: Timeline,
        val windowIndex: Int,
        val mediaPeriodId: MediaPeriodId?,
        val currentWindowIndex: Int,
    )

    fun onTracksChanged(eventTime: EventTime, tracks: Tracks) {}

    fun onVideoInputFormatChanged(
        eventTime: EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?,
    ) {}
}
