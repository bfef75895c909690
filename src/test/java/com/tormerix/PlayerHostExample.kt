package com.tormerix

import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Plays React Native's part for the RNPlayer view: gets the manager from RNPlayerPackage, creates a
 * view, passes a configuration, resumes the host, plays the media's part on the player and has the
 * player UI call back, printing what React and the player UI receive. The normal test run leaves it
 * out; start it with `mvn -q test -Dtest=PlayerHostExample`.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerHostExample {
    @Test
    fun run() = ReactHost().use { host ->
        val manager = host.manager
        // The view from createView comes with its player and a CustomMessageHandler already
        // attached, so both are read straight off it.
        val view = manager.createView(1, host.context, null, null, null)
        val player = view.player
        val ui = view.customMessageHandler!!
        // Prints and then clears both logs, so each step lists only what that step caused.
        fun show(step: String) {
            println("== $step")
            host.events.forEach { (name, payload) -> println("React <- $name ${payload ?: ""}") }
            ui.receivedByUi.forEach { (name, data) -> println("UI <- $name $data") }
            host.events.clear()
            ui.receivedByUi.clear()
        }

        // Resumes the host before configuring, as React Native does when the screen shows. The
        // host's resume reaches the manager's onResume.
        host.appContext.onHostResume(null)
        val source = JavaOnlyMap.of("src", "https://media.test/stream.m3u8", "type", "application/x-mpegURL")
        manager.setConfiguration(view, JavaOnlyMap.of("source", source, "media_uuid", "m-1", "enableChat", true))
        show("configuration loaded: ${player.source?.config?.type} ${player.source?.config?.url}")
        // The stub player reports only what is set on it, so time and duration are set before the
        // TimeChanged event that reads them.
        player.duration = 120.0
        player.currentTime = 30.0
        player.emit(PlayerEvent.TimeChanged())
        show("time 30 of 120 s")
        player.emit(PlayerEvent.Paused(30.0))
        show("pause")
        player.emit(PlayerEvent.Muted())
        show("mute")
        player.emit(PlayerEvent.VideoPlaybackQualityChanged(null, VideoQuality("v720", "720p", 2_500_000, 720)))
        show("quality change")
        view.enterFullscreen()
        show("fullscreen entered; isFullscreen=${manager.isFullscreen()}")
        ui.callFromUi("toggleChat", "{}")
        player.emit(PlayerEvent.TimeChanged())
        show("UI called toggleChat, then time")
        ui.callFromUi("toggleMirror", "{}")
        // toggleMirror only posts its work to the UI thread, so scaleX changes after idle.
        host.idle()
        show("UI called toggleMirror; scaleX=${view.scaleX}")
        ui.callFromUi("toggleExit", "{}")
        // onExit goes out at once, but the source is unloaded only once the UI thread runs.
        host.idle()
        show("UI called toggleExit; source=${player.source}")
    }
}
