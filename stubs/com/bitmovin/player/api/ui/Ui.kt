// Stand-in for the player SDK's UI configuration and fullscreen handler.
package com.bitmovin.player.api.ui

class StyleConfig {
    var playerUiJs: String? = null
    var playerUiCss: String? = null
    var supplementalPlayerUiCss: String? = null
}

interface FullscreenHandler {
    fun isFullscreen(): Boolean
    fun onFullscreenRequested()
    fun onFullscreenExitRequested()
    fun onResume()
    fun onPause()
    fun onDestroy()
}
