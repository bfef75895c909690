// Stand-in for the video engine's track selection types, with only the members called.
package com.bitmovin.android.exoplayer2.trackselection

import com.bitmovin.android.exoplayer2.Format
import com.bitmovin.android.exoplayer2.source.TrackGroupArray

interface ExoTrackSelection {
    val selectedFormat: Format
}

class MappingTrackSelector {
    /** The renderers' types and the track groups mapped to each renderer. */
    class MappedTrackInfo(private val rendererTypes: IntArray, private val rendererTrackGroups: Array<TrackGroupArray>) {
        val rendererCount: Int get() = rendererTypes.size

        fun getRendererType(rendererIndex: Int): Int = rendererTypes[rendererIndex]

        fun getTrackGroups(rendererIndex: Int): TrackGroupArray = rendererTrackGroups[rendererIndex]
    }
}
