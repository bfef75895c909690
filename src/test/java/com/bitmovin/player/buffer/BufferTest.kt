/*
 * Checks buffer levels and ranges on a fresh OneSourcePlayer for each test. Engine positions are
 * seeded with playAt and the tracker is run through updateBufferRanges. Levels are then read from
 * the local provider or the source buffer API, or ranges are read from the store. Other cases
 * cover casting, multi-period windows, window offsets, a different current source, per-source
 * store state and the timeline resolver.
 */
package com.bitmovin.player.buffer

import com.bitmovin.android.exoplayer2.Timeline
import com.bitmovin.android.exoplayer2.source.MediaPeriodId
import com.bitmovin.player.OneSourcePlayer
import com.bitmovin.player.api.buffer.BufferLevel
import com.bitmovin.player.api.buffer.BufferType.BackwardDuration
import com.bitmovin.player.api.buffer.BufferType.ForwardDuration
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.MediaType.Audio
import com.bitmovin.player.api.media.MediaType.Video
import com.bitmovin.player.exoplayer.TimelinePeriodResolver
import com.bitmovin.player.state.PlayerState
import com.bitmovin.player.store.source.ForwardBufferRangeAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BufferTest {
    private val player = OneSourcePlayer()

    @Test
    fun localLevelsComeFromTheStoredRangesAndThePosition() {
        player.bufferApi.setTargetLevel(ForwardDuration, 40.0)
        player.playAt(30_000, 45_000)
        player.updateBufferRanges()
        // The forward level is the buffered end minus the position, 45 - 30 = 15 s.
        assertEquals(BufferLevel(15.0, 40.0, Video, ForwardDuration), player.localLevels.getLevel(ForwardDuration, Video))
        // The backward target was never set, so it reads as the initial 0.0.
        assertEquals(BufferLevel(30.0, 0.0, Audio, BackwardDuration), player.localLevels.getLevel(BackwardDuration, Audio))

        player.store.playbackState.position.value = 50.0
        // Position 50 s passes the 45 s end; the level is expected to be 0, not -5.
        assertEquals(0.0, player.localLevels.getLevel(ForwardDuration, Video).level, 0.0)
        player.store.playbackState.currentSourceId.value = "source-2"
        // With another source current, the level is expected to be 45, the whole stored end, not
        // measured from 50 s.
        assertEquals(45.0, player.localLevels.getLevel(ForwardDuration, Audio).level, 0.0)
        // A player that never refreshed its ranges is expected to report 0.
        assertEquals(0.0, OneSourcePlayer().localLevels.getLevel(BackwardDuration, Video).level, 0.0)
    }

    @Test
    fun whileCastingLevelsAreUnknownAndTargetsAreDropped() {
        player.playAt(30_000, 45_000)
        player.updateBufferRanges()
        player.store.state.playerState.value = PlayerState(isCasting = true)
        player.bufferApi.setTargetLevel(ForwardDuration, 40.0)
        // While casting, level and target read -1, and the 40 s target is dropped.
        assertEquals(BufferLevel(-1.0, -1.0, Video, ForwardDuration), player.bufferApi.getLevel(ForwardDuration, Video))

        player.store.state.playerState.value = PlayerState(isCasting = false)
        // After casting, the level of 15 is back, but the forward target is still 0.
        assertEquals(BufferLevel(15.0, 0.0, Video, ForwardDuration), player.bufferApi.getLevel(ForwardDuration, Video))
        player.bufferApi.setTargetLevel(BackwardDuration, 20.0)
        assertEquals(20.0, player.bufferApi.getLevel(BackwardDuration, Video).targetLevel, 0.0)
    }

    @Test
    fun trackerPublishesRangesAndWarnsOnceForAMultiPeriodWindow() {
        val warnings = mutableListOf<String>()
        player.eventEmitter.on(SourceEvent.Warning::class.java, EventListener { warnings += it.message })
        // Three periods make the window multi-period, so the backward bounds are null.
        player.playWindow(periodCount = 3)
        player.playAt(30_000, 45_000)
        player.updateBufferRanges()
        player.updateBufferRanges()
        // Expects one warning from each of the two refreshes.
        assertEquals(2, warnings.size)
        assertEquals(BufferRange(null, 45.0), player.store.sourceState.videoRanges.value)
    }

    @Test
    fun rangesAreOffsetByTheWindowStartAndBelongToTheActiveSourceOnly() {
        player.playWindow(periodCount = 1, windowStartTimeMs = 1_000_000)
        player.playAt(30_000, 45_000)
        player.updateBufferRanges()
        // Offset by the 1,000,000 ms window start: 1,000,000 / 1000 = 1000 and (1,000,000 +
        // 45,000) / 1000 = 1045.
        assertEquals(BufferRange(1_000.0, 1_045.0), player.store.sourceState.audioRanges.value)

        player.store.playbackState.currentSourceId.value = "source-2"
        player.updateBufferRanges()
        // With source-2 current, every bound is null, and the store keeps the nulls.
        assertEquals(BufferRange(null, null), player.store.sourceState.audioRanges.value)
    }

    @Test
    fun storeKeepsEachSourcesRangesAndSharesThePlayersState() {
        val other = player.store.forSource("source-2")
        other.dispatch(ForwardBufferRangeAction("source-2", BufferRange(1.0, 9.0)))
        // A forward action sets only the end, so the 1.0 start is dropped.
        assertEquals(BufferRange(null, 9.0), other.sourceState.videoRanges.value)
        assertEquals(BufferRange(null, null), player.store.sourceState.videoRanges.value)
        // Playback state is shared, so the other store still sees source-1 as current.
        assertEquals("source-1", other.playbackState.currentSourceId.value)
    }

    @Test
    fun resolverFindsTheWindowOfASourceAndTheSourceOfAPeriod() {
        val timeline = Timeline(
            listOf(Timeline.Window("a", 0, 0), Timeline.Window("b", 1, 1)),
            listOf(Timeline.Period("pa", 0), Timeline.Period("pb", 1)),
        )
        // Window b starts at period index 1, and an unknown source id finds no window.
        assertEquals(1, TimelinePeriodResolver.resolveWindow(timeline, "b")!!.firstPeriodIndex)
        assertNull(TimelinePeriodResolver.resolveWindow(timeline, "c"))
        assertEquals("b", TimelinePeriodResolver.getSourceId(timeline, MediaPeriodId("pb")))
        // A period uid absent from the timeline gives null.
        assertNull(TimelinePeriodResolver.getSourceId(timeline, MediaPeriodId("pc")))
    }
}
