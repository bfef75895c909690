// Stand-in for the player SDK's media types, with only the members called.
package com.bitmovin.player.api.media

enum class MediaType { Audio, Video }

interface Quality {
    val id: String
    val label: String?
    val bitrate: Int
}
