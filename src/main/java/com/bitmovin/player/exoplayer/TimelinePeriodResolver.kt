package com.bitmovin.player.exoplayer

import com.bitmovin.android.exoplayer2.C
import com.bitmovin.android.exoplayer2.Timeline
import com.bitmovin.android.exoplayer2.source.MediaPeriodId

internal object TimelinePeriodResolver {
    /** The window that plays the source, or null. */
    fun resolveWindow(timeline: Timeline, sourceId: String): Timeline.Window? =
        (0 until timeline.windowCount)
            .map { timeline.getWindow(it, Timeline.Window()) }
            .firstOrNull { it.sourceId == sourceId }

    /** The source of the window that holds the period, or null for a period the timeline lacks. */
    fun getSourceId(timeline: Timeline, mediaPeriodId: MediaPeriodId): String? {
        val periodIndex = timeline.getIndexOfPeriod(mediaPeriodId.periodUid)
        // INDEX_UNSET marks a period uid this timeline doesn't hold.
        if (periodIndex == C.INDEX_UNSET) return null
        // Maps the period to its window, then the window to its source id.
        val windowIndex = timeline.getPeriod(periodIndex, Timeline.Period()).windowIndex
        return timeline.getWindow(windowIndex, Timeline.Window()).sourceId
    }
}
