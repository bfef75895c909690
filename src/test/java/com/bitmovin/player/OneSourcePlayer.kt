package com.bitmovin.player

import android.os.Looper
import com.bitmovin.android.exoplayer2.C
import com.bitmovin.android.exoplayer2.ExoPlayer
import com.bitmovin.android.exoplayer2.Timeline
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.buffer.LocalBufferLevelProvider
import com.bitmovin.player.buffer.ProxyBufferLevelProvider
import com.bitmovin.player.buffer.SourceBufferApi
import com.bitmovin.player.buffer.SourceBufferPositionTranslator
import com.bitmovin.player.buffer.SourceBufferTracker
import com.bitmovin.player.buffer.StoreBufferApi
import com.bitmovin.player.coroutine.ScopeProvider
import com.bitmovin.player.core.SourceProvider
import com.bitmovin.player.emitter.EventEmitter
import com.bitmovin.player.exoplayer.ExoPlayerWrapper
import com.bitmovin.player.playback.LoadControl
import com.bitmovin.player.store.TrackStore
import com.bitmovin.player.util.DependencyFactory
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf

/**
 * Wires the buffer parts of one source the way the player that owns them would, over the engine
 * stand-in, with the player's dispatcher and the engine's playback looper on the main looper.
 */
internal class OneSourcePlayer(val sourceId: String = "source-1") {
    /**
     * The engine, the dispatcher and the playback looper share the main looper, so idle() runs all
     * pending work.
     */
    val engine = ExoPlayer(Looper.getMainLooper())
    val exoPlayer = ExoPlayerWrapper(engine)
    /**
     * A fresh store; stores for other sources come from forSource.
     */
    val store = TrackStore(sourceId)
    val eventEmitter = EventEmitter()
    val scopeProvider = ScopeProvider(DependencyFactory().createDispatcher(Looper.getMainLooper()))
    val localLevels = LocalBufferLevelProvider(sourceId, store, LoadControl(store))
    /**
     * Callers read levels through the proxy over the local ones. BufferTest shows the proxy
     * reporting -1 while casting.
     */
    val levels = ProxyBufferLevelProvider(store, localLevels)
    val sourceConfig = SourceConfig("https://media.test/$sourceId.m3u8", SourceType.Hls)
    val sourceProvider = SourceProvider(store, mapOf(sourceId to SourceProvider.Item(sourceConfig, levels)))
    val bufferApi = SourceBufferApi(sourceProvider, StoreBufferApi(store))
    val bufferTracker = SourceBufferTracker(
        sourceId, store, scopeProvider, SourceBufferPositionTranslator(sourceId, exoPlayer), exoPlayer, eventEmitter,
        DependencyFactory(),
    )

    init {
        // Set before anything reads the current source, which getCurrentSource resolves through
        // the map, and the translator returns null bounds for any other id.
        store.playbackState.currentSourceId.value = sourceId
        // One period by default, so the backward bounds are known.
        playWindow(periodCount = 1)
    }

    /** The engine plays this source in one window of that many periods. */
    fun playWindow(periodCount: Int, windowStartTimeMs: Long = C.TIME_UNSET) {
        // Period uids run period-0, period-1 and on; TrackingTest matches on them.
        engine.currentTimeline = Timeline(
            listOf(Timeline.Window(sourceId, 0, periodCount - 1, windowStartTimeMs)),
            List(periodCount) { Timeline.Period("period-$it", 0, it * 10_000L) },
        )
    }

    /** The engine at a position and buffered position, in ms; the store at the same position. */
    fun playAt(positionMs: Long, bufferedMs: Long) {
        engine.currentPosition = positionMs
        engine.bufferedPosition = bufferedMs
        // The store holds seconds: 30,000 ms is 30.0 s.
        store.playbackState.position.value = positionMs / 1000.0
    }

    fun updateBufferRanges() {
        // A new supervised scope on each call; idle() then runs the launched update to completion.
        scopeProvider.createScope().launch { bufferTracker.updateBufferRanges() }
        idle()
    }

    /**
     * Runs every task queued on the main looper, coroutines on the player's dispatcher included.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
