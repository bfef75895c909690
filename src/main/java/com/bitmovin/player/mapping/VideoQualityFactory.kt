/*
 * Turns an engine format into a VideoQuality whose id defaults to empty and whose label comes from
 * the formatter, as 720p for height 720.
 */
package com.bitmovin.player.mapping

import com.bitmovin.android.exoplayer2.Format
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.util.QualityLabelFormatter

internal object VideoQualityFactory {
    fun create(format: Format, sourceConfig: SourceConfig): VideoQuality {
        val quality = VideoQuality(format.id ?: "", null, format.bitrate, format.height)
        return quality.copy(label = QualityLabelFormatter.createLabel(sourceConfig, quality))
    }
}
