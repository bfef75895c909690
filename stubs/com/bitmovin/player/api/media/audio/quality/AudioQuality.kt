// Stand-in for the player SDK's audio quality, with only the members called.
package com.bitmovin.player.api.media.audio.quality

import com.bitmovin.player.api.media.Quality

data class AudioQuality(override val id: String, override val label: String?, override val bitrate: Int) : Quality
