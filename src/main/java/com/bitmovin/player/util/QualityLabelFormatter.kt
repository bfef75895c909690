package com.bitmovin.player.util

import com.bitmovin.player.api.media.Quality
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.SourceConfig

internal object QualityLabelFormatter {
    /** The quality's own label; else the height of a video quality, as 720p; else the bitrate in kbps. */
    fun createLabel(sourceConfig: SourceConfig?, quality: Quality?): String {
        quality?.label?.takeIf { it.isNotEmpty() }?.let { return it }
        // A zero or negative height falls through to the bitrate.
        if (quality is VideoQuality && quality.height > 0) return "${quality.height}p"
        // Integer division: 128,000 gives 128kbps, and a null quality gives 0kbps.
        return "${(quality?.bitrate ?: 0) / 1000}kbps"
    }
}
