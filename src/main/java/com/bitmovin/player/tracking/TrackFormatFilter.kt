package com.bitmovin.player.tracking

import com.bitmovin.android.exoplayer2.Format
import com.bitmovin.android.exoplayer2.source.TrackGroup
import com.bitmovin.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo

/**
 * Track format filter API, allows filtering out unsupported formats from tracks.
 */
internal interface TrackFormatFilter {
    /**
     * Checks if track format and data from [MappedTrackInfo] can be supported.
     *
     * @param format The [Format] under test.
     * @param mappedTrackInfo The [MappedTrackInfo] covering the track the [Format] is part of.
     * @param trackGroup The [TrackGroup] which the [Format] belongs to.
     * @param trackType The type of the [Format].
     * @return If the format can be supported.
     */
    fun isSupported(
        format: Format,
        mappedTrackInfo: MappedTrackInfo,
        trackGroup: TrackGroup,
        trackType: Int,
    ): Boolean
}
