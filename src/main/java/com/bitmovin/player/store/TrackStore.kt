/*
 * Keeps the player's state as StateFlow-backed values, read and written through StoreValue.value
 * and observed by collecting stateFlow(). PlaybackState holds position, current source id, video
 * quality and status; SourceState holds one source's audio and video ranges and its periods. A
 * TrackStore reads its own source's SourceState through the player part, which creates it on first
 * use. Its dispatch method turns range, target and video-quality actions into writes.
 */
package com.bitmovin.player.store

import com.bitmovin.android.exoplayer2.Timeline
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.buffer.BufferRange
import com.bitmovin.player.period.PeriodId
import com.bitmovin.player.state.PlayerState
import com.bitmovin.player.store.action.VideoQualityChangedEvent
import com.bitmovin.player.store.config.BackwardDurationTargetAction
import com.bitmovin.player.store.config.ForwardDurationTargetAction
import com.bitmovin.player.store.source.BackwardBufferRangeAction
import com.bitmovin.player.store.source.ForwardBufferRangeAction
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** A value of the store, read as [value] and observed through [stateFlow]. */
internal class StoreValue<T>(initial: T) {
    /**
     * As a StateFlow, assigning a value equal to the current one notifies no collector.
     */
    private val flow = MutableStateFlow(initial)

    var value: T
        get() = flow.value
        set(value) {
            flow.value = value
        }

    /**
     * A read-only view of the same flow; a collector first gets the current value.
     */
    fun stateFlow(): StateFlow<T> = flow
}

internal enum class PlaybackStatus { Idle, Playing, Paused }

internal class PlaybackState {
    /** In seconds. */
    val position = StoreValue(0.0)
    val currentSourceId = StoreValue("")
    val videoQuality = StoreValue<VideoQuality?>(null)
    private val status = StoreValue(PlaybackStatus.Idle)

    /**
     * Hands out the StoreValue itself, so callers can set the status as well as read it.
     */
    fun playbackStatus() = status
}

internal class SourceState {
    val audioRanges = StoreValue(BufferRange(null, null))
    val videoRanges = StoreValue(BufferRange(null, null))
    val periods = StoreValue<Map<PeriodId, Timeline.Period>>(emptyMap())
}

/**
 * The store of one source. Playback state, player state and buffer targets are the player's: the
 * stores that [forSource] makes share them, and each source has its own ranges and periods.
 */
internal class TrackStore private constructor(private val sourceId: String, private val player: PlayerPart) {
    /**
     * A public construction gets a fresh player part; only forSource shares one.
     */
    constructor(sourceId: String) : this(sourceId, PlayerPart())

    private class PlayerPart {
        val playbackState = PlaybackState()
        val playerState = StoreValue(PlayerState())
        val forwardTargetLevel = StoreValue(0.0)
        val backwardTargetLevel = StoreValue(0.0)
        private val sourceStates = HashMap<String, SourceState>()

        // An id seen for the first time gets empty state: null bounds on both ranges and no
        // periods.
        fun sourceState(sourceId: String) = sourceStates.getOrPut(sourceId) { SourceState() }
    }

    inner class State {
        val playerState get() = player.playerState
        val forwardTargetLevel get() = player.forwardTargetLevel
        val backwardTargetLevel get() = player.backwardTargetLevel

        fun periods() = sourceState.periods
    }

    val playbackState get() = player.playbackState
    val sourceState get() = player.sourceState(sourceId)
    val state = State()

    fun forSource(sourceId: String) = TrackStore(sourceId, player)

    /** A range action changes its own source's ranges: forward sets their end, backward their start. */
    fun dispatch(action: Any) {
        // Other action types fall through and change nothing; target actions overwrite the levels
        // that every store of this player shares.
        when (action) {
            is ForwardBufferRangeAction -> updateRanges(action.sourceId) { it.copy(end = action.range.end) }
            is BackwardBufferRangeAction -> updateRanges(action.sourceId) { it.copy(start = action.range.start) }
            is ForwardDurationTargetAction -> player.forwardTargetLevel.value = action.value
            is BackwardDurationTargetAction -> player.backwardTargetLevel.value = action.value
            is VideoQualityChangedEvent -> playbackState.videoQuality.value = action.videoQuality
        }
    }

    /**
     * Writes the named source's ranges, which need not be this store's source. Audio and video get
     * the same update: a forward range (1.0, 9.0) turns (null, null) into (null, 9.0).
     */
    private fun updateRanges(sourceId: String, update: (BufferRange) -> BufferRange) {
        with(player.sourceState(sourceId)) {
            audioRanges.value = update(audioRanges.value)
            videoRanges.value = update(videoRanges.value)
        }
    }
}
