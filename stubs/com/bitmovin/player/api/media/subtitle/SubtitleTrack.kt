// Stand-in for the player SDK's subtitle track.
package com.bitmovin.player.api.media.subtitle

class SubtitleTrack(val url: String?, val label: String?, val id: String?, val isDefault: Boolean, val language: String?)
