// Stand-in for the player SDK's source types, with only the members called.
package com.bitmovin.player.api.source

import com.bitmovin.player.api.media.subtitle.SubtitleTrack

/**
 * There are only two types here, where the SDK also has Dash and Smooth.
 */
enum class SourceType { Hls, Progressive }

class SourceOptions {
    var startOffset: Double? = null
}

class SourceConfig(val url: String, val type: SourceType) {
    var posterSource: String? = null
    var metadata: Map<String, String>? = null
    var options = SourceOptions()
    val subtitleTracks = mutableListOf<SubtitleTrack>()

    fun addSubtitleTrack(subtitleTrack: SubtitleTrack) {
        subtitleTracks += subtitleTrack
    }
}

class Source private constructor(val config: SourceConfig) {
    companion object {
        @JvmStatic
        fun create(sourceConfig: SourceConfig) = Source(sourceConfig)
    }
}
