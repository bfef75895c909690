/*
 * Checks the quality selector, the track-change tracker and the video-quality tracker against a
 * OneSourcePlayer and a private event bus. VideoSelector subclasses the abstract selector so that
 * tests can feed it quality lists and read back what it keeps. Events are emitted directly on the
 * bus or on the player's emitter, and engine events go through the engine's analytics listeners.
 * Three tests dispose a part and then check that later events change nothing.
 */
package com.bitmovin.player.tracking

import com.bitmovin.android.exoplayer2.C
import com.bitmovin.android.exoplayer2.Format
import com.bitmovin.android.exoplayer2.Timeline
import com.bitmovin.android.exoplayer2.Tracks
import com.bitmovin.android.exoplayer2.analytics.AnalyticsListener.EventTime
import com.bitmovin.android.exoplayer2.source.MediaPeriodId
import com.bitmovin.android.exoplayer2.source.TrackGroup
import com.bitmovin.android.exoplayer2.source.TrackGroupArray
import com.bitmovin.android.exoplayer2.trackselection.ExoTrackSelection
import com.bitmovin.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo
import com.bitmovin.player.OneSourcePlayer
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.bus.EventBus
import com.bitmovin.player.casting.PlayerState
import com.bitmovin.player.emitter.ListenerCallback
import com.bitmovin.player.emitter.event.SourceChangeEvent
import com.bitmovin.player.event.PrivateCastEvent
import com.bitmovin.player.period.PeriodId
import com.bitmovin.player.period.PeriodUidHolder
import com.bitmovin.player.store.PlaybackStatus
import com.bitmovin.player.util.QualityLabelFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    private val player = OneSourcePlayer()
    private val eventBus = EventBus()
    /**
     * The selector's fixed automatic option, which find returns for the id auto.
     */
    private val auto = VideoQuality("auto", "auto", 0, 0)

    /**
     * Opens the selector's protected members to the tests; the type string video is what it
     * announces on the event bus.
     */
    private inner class VideoSelector : AbstractQualitySelector<VideoQuality>(
        "video", auto, eventBus, player.eventEmitter, player.sourceProvider,
    ) {
        init {
            // Subscribes at construction, so every event emitted in a test reaches the selector.
            subscribeToEvents()
        }

        val tracked get() = qualities.toList()

        // Lets the base class attach generated labels; c gets 720p this way.
        override fun withLabel(quality: VideoQuality, label: String) = quality.copy(label = label)

        fun update(vararg newQualities: VideoQuality) = updateQualities(arrayOf(*newQualities))

        fun find(qualityId: String) = findQuality(qualityId)
    }

    @Test
    fun selectorMergesQualitiesByIdAndResetsOnCastStopAndUnload() {
        var readyCount = 0
        player.eventEmitter.on(PlayerEvent.Ready::class.java, EventListener { readyCount++ })
        val selector = VideoSelector()
        val a = VideoQuality("a", "A", 800_000, 360)
        val b = VideoQuality("b", "B", 1_200_000, 480)
        val c = VideoQuality("c", null, 2_500_000, 720)
        selector.update(a, b)
        selector.update(b, c)
        selector.update(b, c)
        // b and c are kept in update order and a is dropped; c had no label, so it gets 720p from
        // its height.
        assertEquals(listOf(b, c.copy(label = "720p")), selector.tracked)
        // Ready is expected twice over three updates, where the third update repeats the second.
        assertEquals(2, readyCount)
        // find returns the very same auto object, checked by identity.
        assertSame(auto, selector.find("auto"))
        assertEquals(b, selector.find("b"))
        // a was dropped by the second update, so it can no longer be found.
        assertNull(selector.find("a"))

        // A cast stop empties the list, and so does unloading the source below.
        player.eventEmitter.emit(PlayerEvent.CastStopped())
        assertEquals(emptyList<VideoQuality>(), selector.tracked)
        selector.update(a)
        player.eventEmitter.emit(SourceEvent.Unloaded())
        assertEquals(emptyList<VideoQuality>(), selector.tracked)
    }

    @Test
    fun selectorAnnouncesItsTypeOnSourceChangeAndFirstReadyCastStateUntilDisposed() {
        val announced = mutableListOf<String>()
        // Records each String event that the selector posts on the bus.
        eventBus.on(String::class.java, ListenerCallback { announced += it })
        val selector = VideoSelector()
        eventBus.emit(SourceChangeEvent())
        // Of the three cast states, only the first ready one is expected to announce, which with
        // the source change makes two announcements.
        listOf(false, true, true).forEach { eventBus.emit(PrivateCastEvent.PlayerState(PlayerState(isReady = it))) }
        assertEquals(listOf("video", "video"), announced)

        selector.update(VideoQuality("a", "A", 800_000, 360))
        // After dispose, neither bus events nor a cast stop reach the selector: no third
        // announcement, and the list keeps its one quality.
        selector.dispose()
        eventBus.emit(SourceChangeEvent())
        player.eventEmitter.emit(PlayerEvent.CastStopped())
        assertEquals(2, announced.size)
        assertEquals(1, selector.tracked.size)
    }

    @Test
    fun trackChangesReachTheListenerOnlyForThisSourcesKnownPeriods() {
        // Only period-0 is known to this source's store.
        player.store.state.periods().value = mapOf(PeriodId(PeriodUidHolder.create("period-0")) to Timeline.Period("period-0"))
        val received = mutableListOf<List<TrackGroup>>()
        // The listener copies each reported TrackGroupArray into a list.
        val tracker = TrackChangeTracker(
            player.sourceId, player.store,
            TrackChangeListener { _, groups, _ -> received += List(groups.length) { groups[it] } },
            player.exoPlayer,
        )
        val groups = listOf(TrackGroup(), TrackGroup())
        val tracks = Tracks(groups.map { Tracks.Group(it) })
        fun changeTracks(periodUid: Any?) = player.engine.notifyAnalyticsListeners {
            it.onTracksChanged(EventTime(player.engine.currentTimeline, 0, periodUid?.let(::MediaPeriodId), 0), tracks)
        }

        // Only this first call is expected to arrive: a null period, the unknown period-1, a
        // period in source-2's window and a call after dispose are all dropped.
        changeTracks("period-0")
        changeTracks(null)
        player.playWindow(periodCount = 2)
        changeTracks("period-1")
        // The same period uid, but its window now belongs to source-2.
        player.engine.currentTimeline = Timeline(listOf(Timeline.Window("source-2")), listOf(Timeline.Period("period-0")))
        changeTracks("period-0")
        player.playWindow(periodCount = 1)
        tracker.dispose()
        changeTracks("period-0")
        assertEquals(listOf(groups), received)
    }

    @Test
    fun videoQualityIsStoredAndReportedOnPlaybackStatusChanges() {
        val changes = mutableListOf<Pair<String?, String?>>()
        player.eventEmitter.on(
            PlayerEvent.VideoPlaybackQualityChanged::class.java,
            EventListener { changes += it.oldVideoQuality?.id to it.newVideoQuality?.id },
        )
        // Another source is current at creation, so no quality is stored until source-1 becomes
        // current.
        player.store.playbackState.currentSourceId.value = "none"
        val tracker = VideoQualityTracker(player.scopeProvider, player.store, player.sourceProvider, player.eventEmitter, player.exoPlayer)
        player.engine.videoFormat = Format("v360", "video/avc", 800_000, 360)
        player.store.playbackState.currentSourceId.value = player.sourceId
        // Runs the queued work; the engine's format then becomes a stored quality labelled 360p by
        // its height.
        player.idle()
        assertEquals(VideoQuality("v360", "360p", 800_000, 360), player.store.playbackState.videoQuality.value)

        fun changeFormat(id: String, windowIndex: Int) = player.engine.notifyAnalyticsListeners {
            it.onVideoInputFormatChanged(EventTime(player.engine.currentTimeline, windowIndex, null, 0), Format(id, height = 720), null)
        }
        fun changeStatus(status: PlaybackStatus) {
            player.store.playbackState.playbackStatus().value = status
            player.idle()
        }
        // The event for window index 1 is expected to be ignored; only the window 0 format that
        // follows is stored.
        changeFormat("v720-preloaded", 1)
        changeFormat("v720", 0)
        assertEquals("v720", player.store.playbackState.videoQuality.value?.id)
        // PlaybackStateEmitter sees v720 differ from the last reported null and emits null to
        // v720; Paused then finds no change.
        changeStatus(PlaybackStatus.Playing)
        changeStatus(PlaybackStatus.Paused)
        // After dispose, the v1080 format and the Playing status reach neither the store nor the
        // listener.
        tracker.dispose()
        changeFormat("v1080", 0)
        changeStatus(PlaybackStatus.Playing)
        assertEquals(listOf(null to "v720"), changes)
        assertEquals("v720", player.store.playbackState.videoQuality.value?.id)
    }

    @Test
    fun helpersFindRenderersTrackGroupsVideoSelectionsAndLabels() {
        val video = TrackGroup()
        // Renderer types 1 and 2; renderer 1 holds the video group at index 1.
        val info = MappedTrackInfo(intArrayOf(1, 2), arrayOf(TrackGroupArray(TrackGroup()), TrackGroupArray(TrackGroup(), video)))
        // Type 2 maps to renderer index 1; type 3 has no renderer, so the result is INDEX_UNSET.
        assertEquals(listOf(1, C.INDEX_UNSET), listOf(2, 3).map { info.findRendererIndex(it) })
        // video is group 1 of renderer 1 and is absent from renderer 0.
        assertEquals(listOf(1, C.INDEX_UNSET), listOf(1, 0).map { info.findTrackGroupIndex(it, video) })

        fun selectionOf(mimeType: String?) = object : ExoTrackSelection {
            override val selectedFormat = Format(sampleMimeType = mimeType)
        }
        // Only a video MIME type counts as a video selection; audio and null do not.
        assertEquals(listOf(true, false, false), listOf("video/avc", "audio/mp4a-latm", null).map { selectionOf(it).isVideoSelection() })
        // With an empty label and an audio quality, the bitrate gives 128,000 / 1000 = 128kbps.
        assertEquals("128kbps", QualityLabelFormatter.createLabel(null, AudioQuality("a", "", 128_000)))
    }
}
