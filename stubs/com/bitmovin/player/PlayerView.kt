// Stand-in for the player SDK's view: an Android view over a player that keeps the custom message
// handler and the fullscreen handler and hands lifecycle calls and fullscreen requests to the latter.
package com.bitmovin.player

import android.content.Context
import android.view.View
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.ui.FullscreenHandler
import com.bitmovin.player.ui.CustomMessageHandler

class PlayerView(context: Context, val player: Player) : View(context) {
    var customMessageHandler: CustomMessageHandler? = null
    var fullscreenHandler: FullscreenHandler? = null

    fun onResume() {
        fullscreenHandler?.onResume()
    }

    fun onPause() {
        fullscreenHandler?.onPause()
    }

    fun onDestroy() {
        fullscreenHandler?.onDestroy()
    }

    fun enterFullscreen() {
        fullscreenHandler?.onFullscreenRequested()
        player.emit(PlayerEvent.FullscreenEnter())
    }

    fun exitFullscreen() {
        fullscreenHandler?.onFullscreenExitRequested()
        player.emit(PlayerEvent.FullscreenExit())
    }
}
