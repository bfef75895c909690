// Stand-in for the player SDK's video quality, with only the members called.
package com.bitmovin.player.api.media.video.quality

import com.bitmovin.player.api.media.Quality

data class VideoQuality(
    override val id: String,
    override val label: String?,
    override val bitrate: Int,
    val height: Int,
) : Quality
