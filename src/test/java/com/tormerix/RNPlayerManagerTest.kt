/*
 * Tests RNPlayerManager on the JVM through the calls React Native makes on a view manager. Each
 * test gets a fresh ReactHost and a view made by its manager, loads a configuration through
 * setConfiguration, then drives the stub player with emit or the stub UI bridge with callFromUi.
 * It reads what reached React from host.events and what reached the UI from receivedByUi. Work
 * posted to the UI thread runs only on host.idle(), so the mirror and exit checks call it before
 * asserting.
 */
package com.tormerix

import com.bitmovin.player.PlayerView
import com.bitmovin.player.api.advertising.AdSourceType
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.SourceType
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.inOrder
import org.mockito.Mockito.spy
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RNPlayerManagerTest {
    private lateinit var host: ReactHost
    private lateinit var manager: RNPlayerManager
    private lateinit var view: PlayerView
    /**
     * Read through the view on each use, so it always matches the view that the current test made.
     */
    private val player get() = view.player
    /**
     * The !! fails at first use if the manager gave the view no custom message handler.
     */
    private val ui get() = view.customMessageHandler!!

    @Before
    fun createView() {
        host = ReactHost()
        manager = host.manager
        view = manager.createView(7, host.context, null, null, null)
    }

    /**
     * Closing ends the static Arguments mock; without it the next test's ReactHost could not
     * register it again.
     */
    @After
    fun close() = host.close()

    /**
     * Every call loads the same HLS source, and more adds its key-value pairs to the configuration
     * map. The mixed-case MIME type is still expected to map to SourceType.Hls.
     */
    private fun load(vararg more: Any) = manager.setConfiguration(
        view,
        JavaOnlyMap.of("source", JavaOnlyMap.of("src", "https://media.test/live.m3u8", "type", "Application/X-MpegURL"), *more),
    )

    /**
     * Event names only, in arrival order; the payloads are dropped.
     */
    private fun eventNames() = host.events.map { it.first }

    @Test
    fun packageHandsOutTheManagerWithEveryEventItSends() {
        // The package offers no native modules, only the one view manager that ReactHost takes
        // with single().
        assertTrue(RNPlayerPackage().createNativeModules(host.appContext).isEmpty())
        assertEquals("RNPlayer", manager.name)
        assertEquals(
            setOf("onReady", "onPlay", "onPause", "onEvent", "onToggleChat", "onExit", "onFullscreenEnter", "onFullscreenExit"),
            manager.exportedCustomBubblingEventTypeConstants!!.keys,
        )
    }

    @Test
    fun createdViewIsJoinedToItsPlayerAndToTheHostLifecycle() {
        // A spy, so that inOrder can check which lifecycle calls reach the manager.
        val joined = spy(manager)
        val view = joined.createView(8, host.context, null, null, null)
        val config = view.player.config
        assertNotNull(config.advertisingConfig)
        assertEquals(
            listOf("bitmovinplayer-ui.min.js", "bitmovinplayer-ui.min.css", "customUI.css").map { "file:///android_asset/player/$it" },
            with(config.styleConfig) { listOf(playerUiJs, playerUiCss, supplementalPlayerUiCss) },
        )
        // createView is expected to install the spied instance itself, not the original manager,
        // as the view's fullscreen handler.
        assertSame(joined, view.fullscreenHandler)

        host.appContext.onHostResume(null)
        host.appContext.onHostPause()
        host.appContext.onHostDestroy()
        // inOrder fails if any of the three calls is missing or comes out of resume, pause,
        // destroy order.
        with(inOrder(joined)) {
            verify(joined).onResume()
            verify(joined).onPause()
            verify(joined).onDestroy()
        }
    }

    @Test
    fun configurationBuildsAndLoadsTheSource() {
        load(
            "poster", JavaOnlyMap.of("url", "https://media.test/poster.jpg"),
            "media_uuid", "m-1", "api_url", "", "api_token", "t-1", "startPlayAt", 90.0,
            "subtitles", JavaOnlyArray.of(JavaOnlyMap.of("url", "https://media.test/en.vtt", "label", "English", "id", "en", "lang", "en", "default", true)),
            "ads", JavaOnlyMap.of("sources", "https://ads.test/vast.xml", "timeOffset", "pre"),
        )
        val config = player.source!!.config
        assertEquals(SourceType.Hls, config.type)
        assertEquals("https://media.test/poster.jpg", config.posterSource)
        // api_url is absent from the expected map because its value is empty, while the other two
        // keys are kept.
        assertEquals(mapOf("media_uuid" to "m-1", "api_token" to "t-1"), config.metadata)
        assertEquals(90.0, config.options.startOffset!!, 0.0)
        with(config.subtitleTracks.single()) {
            // The lang key is expected as language and default as isDefault.
            assertEquals(listOf("https://media.test/en.vtt", "English", "en", "en"), listOf(url, label, id, language))
            assertTrue(isDefault)
        }
        // The ads map is expected to become one scheduled ad: timeOffset gives its position, and
        // sources gives the tag of a single Ima source.
        with(player.scheduledAds.single()) {
            assertEquals("pre", position)
            assertEquals(AdSourceType.Ima, sources.single().type)
            assertEquals("https://ads.test/vast.xml", sources.single().tag)
        }

        // A startPlayAt of 0.0 is expected to give no start offset at all, and no metadata keys an
        // empty map rather than null.
        manager.setConfiguration(
            view,
            JavaOnlyMap.of("source", JavaOnlyMap.of("src", "https://media.test/clip.mp4", "type", "video/mp4"), "startPlayAt", 0.0),
        )
        with(player.source!!.config) {
            assertEquals(SourceType.Progressive, type)
            assertNull(options.startOffset)
            assertEquals(emptyMap<String, String>(), metadata)
        }

        // This map has no source key, so the source loaded before it is expected to stay.
        manager.setConfiguration(view, JavaOnlyMap.of("poster", JavaOnlyMap.of("url", "https://media.test/p.jpg"), "media_uuid", "m-2"))
        assertEquals("https://media.test/clip.mp4", player.source!!.config.url)
    }

    @Test
    fun playerEventsReachReactAsTheListenersSay() {
        load()
        // The stub's load raises Ready; the expected onPlay and onEvent follow it in this order.
        assertEquals(listOf("onReady", "onPlay", "onEvent"), eventNames())
        host.events.clear()

        // Set before the events so that the time_update payload can be checked for the speed; 1.5f
        // widens to exactly 1.5.
        player.playbackSpeed = 1.5f
        listOf(
            PlayerEvent.TimeChanged(), PlayerEvent.Muted(), PlayerEvent.Unmuted(), PlayerEvent.Paused(12.0),
            PlayerEvent.StallStarted(), PlayerEvent.PlaybackFinished(), PlayerEvent.AdFinished(), PlayerEvent.AdSkipped(),
            PlayerEvent.AdClicked(), PlayerEvent.VideoPlaybackQualityChanged(null, VideoQuality("v720", "720p", 2_500_000, 720)),
            PlayerEvent.AudioPlaybackQualityChanged(null, AudioQuality("a1", "English", 128_000)),
        ).forEach(player::emit)
        val payloads = host.events.filter { it.first == "onEvent" }.map { it.second!! }
        // One onEvent per emitted event, in order. Muted and Unmuted both give volume_muted and
        // differ only in status (indexes 1 and 2).
        assertEquals(
            listOf(
                "time_update", "volume_muted", "volume_muted", "video_pause", "video_waiting", "video_finished",
                "preroll_watched", "preroll_skipped", "preroll_clicked", "video_quality_changed", "audio_quality_changed",
            ),
            payloads.map { it.getString("event_type") },
        )
        assertEquals(1.5, payloads[0].getDouble("playbackSpeed"), 0.0)
        assertEquals(listOf(true, false), payloads.subList(1, 3).map { it.getBoolean("status") })
        // Index 9 is the video change, whose height 720 is expected as quality; index 10 is the
        // audio change, whose id is expected as name.
        assertEquals(720, payloads[9].getMap("data")!!.getInt("quality"))
        assertEquals("a1", payloads[10].getMap("data")!!.getString("name"))

        host.events.clear()
        // The stub's unload only clears the source and keeps every listener, so the empty list
        // needs the manager itself to send nothing once the source is gone.
        player.unload()
        player.emit(PlayerEvent.TimeChanged())
        assertTrue(host.events.isEmpty())
    }

    @Test
    fun playerUiIsEnabledAndCallsBack() {
        load()
        assertEquals(listOf("enableExitButton", "enableTouchSwipe"), ui.receivedByUi.map { it.first })
        ui.receivedByUi.clear()
        // Reloading with enableChat adds a third message, enableChatButton, after the first two.
        load("enableChat", true)
        assertEquals(listOf("enableExitButton", "enableTouchSwipe", "enableChatButton"), ui.receivedByUi.map { it.first })
        ui.receivedByUi.clear()

        player.emit(PlayerEvent.TimeChanged())
        assertTrue(ui.receivedByUi.isEmpty())
        // callFromUi joins the bridge thread, so onToggleChat is already recorded without idle().
        ui.callFromUi("toggleChat", "{}")
        assertEquals("onToggleChat", eventNames().last())
        player.emit(PlayerEvent.TimeChanged())
        player.emit(PlayerEvent.TimeChanged())
        // A time change before toggleChat sent nothing to the UI; after it, the toggle and two
        // time changes must leave exactly three messages.
        assertEquals(3, ui.receivedByUi.size)

        ui.callFromUi("toggleMirror", "{}")
        host.idle()
        // The mirror is applied only once the main looper runs the posted work, giving scaleX -1.
        assertEquals(-1f, view.scaleX)

        ui.callFromUi("toggleExit", "{}")
        assertEquals("onExit", eventNames().last())
        // onExit is sent at once from the bridge thread, but the unload waits for idle(), so the
        // source is still loaded here.
        assertNotNull(player.source)
        host.idle()
        assertNull(player.source)
        load()
        // After an exit, a new load is expected to load no source.
        assertNull(player.source)
    }

    @Test
    fun fullscreenFlipsTheFlagUntilTheViewIsDropped() {
        load()
        host.events.clear()
        // The flag is expected to be set already after load, with no enterFullscreen call.
        assertTrue(manager.isFullscreen())
        view.exitFullscreen()
        assertFalse(manager.isFullscreen())
        view.enterFullscreen()
        assertTrue(manager.isFullscreen())
        assertEquals(listOf("onFullscreenExit", "onFullscreenEnter"), eventNames())

        manager.onDropViewInstance(view)
        player.emit(PlayerEvent.Paused(1.0))
        host.appContext.onHostPause()
        // Still only the two fullscreen events: after the view is dropped, neither player events
        // nor host pauses may reach React.
        assertEquals(2, host.events.size)
    }
}
