/*
 * Snapshots ExoPlayer's timeline and buffered position, turns that snapshot into forward and
 * backward buffer ranges through SourceBufferPositionTranslator, and dispatches the ranges to the
 * store under this tracker's sourceId. updateBufferRanges runs on the scope's dispatcher, where it
 * builds the snapshot and publishes the result. The translator calls in between run on a
 * dispatcher bound to ExoPlayer's playback looper. A multi-period window triggers two warnings
 * once per tracker instance.
 */
package com.bitmovin.player.buffer

import com.bitmovin.android.exoplayer2.C
import com.bitmovin.android.exoplayer2.Timeline
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.store.TrackStore
import com.bitmovin.player.store.source.BackwardBufferRangeAction
import com.bitmovin.player.store.source.ForwardBufferRangeAction
import com.bitmovin.player.util.DependencyFactory
import com.bitmovin.player.coroutine.ScopeProvider
import com.bitmovin.player.emitter.EventEmitter
import com.bitmovin.player.exoplayer.ExoPlayerWrapper
import com.bitmovin.player.exoplayer.TimelinePeriodResolver
import javax.inject.Inject
import kotlinx.coroutines.withContext

internal class SourceBufferTracker @Inject constructor(
    private val sourceId: String,
    private val store: TrackStore,
    private val scopeProvider: ScopeProvider,
    private val sourceBufferPositionTranslator: SourceBufferPositionTranslator,
    private val exoplayer: ExoPlayerWrapper,
    private val sourceEventEmitter: EventEmitter,
    dependencyCreator: DependencyFactory,
) : BufferRangeReporter {

    /**
     * Bound to the playback looper so the translator calls in loadBufferRanges execute on
     * ExoPlayer's playback thread.
     */
    private val playbackDispatcher = dependencyCreator.createDispatcher(exoplayer.playbackLooper)

    /**
     * Set on the first update that sees a multi-period window and never reset, so the two warnings
     * fire at most once per instance.
     */
    private var hasWarned = false

    override suspend fun updateBufferRanges() {
        withContext(scopeProvider.scope.dispatcher) {
            // The translator receives the currently playing source id, while the snapshot and the
            // dispatched actions use this tracker's own sourceId.
            val activeSourceId = store.playbackState.currentSourceId.value
            val playerInfo = buildPlayerInfo()

            val bufferRanges = loadBufferRanges(activeSourceId, playerInfo)
            publishBufferRanges(bufferRanges)

            // Warnings are emitted only after the ranges have been dispatched, so they accompany
            // an already published update.
            if (playerInfo.isMultiPeriod && !hasWarned) {
                hasWarned = true
                emitForwardWarning()
                emitBackwardWarning()
            }
        }
    }

    private suspend fun loadBufferRanges(sourceId: String, playerInfo: ExoPlayerInfo): BufferRanges =
        withContext(playbackDispatcher) {
            // Forward range is passed first and backward second; publishBufferRanges reads them
            // back by name.
            BufferRanges(
                BufferRange(
                    start = sourceBufferPositionTranslator.forwardStart(sourceId, playerInfo),
                    end = sourceBufferPositionTranslator.forwardEnd(sourceId, playerInfo),
                ),
                BufferRange(
                    start = sourceBufferPositionTranslator.backwardStart(sourceId, playerInfo),
                    end = sourceBufferPositionTranslator.backwardEnd(sourceId, playerInfo),
                ),
            )
        }

    private fun buildPlayerInfo(): ExoPlayerInfo {
        val timeline = exoplayer.currentTimeline
        // A null window yields zero start and offset and a single-period result.
        val window = TimelinePeriodResolver.resolveWindow(timeline, sourceId)

        var windowStartTime = 0L
        var periodPositionInWindow = 0L
        if (window != null) {
            val period = timeline.getPeriod(window.firstPeriodIndex, Timeline.Period())
            // C.TIME_UNSET is mapped to 0 so the translator never receives the unset marker as a
            // start time.
            windowStartTime = window.windowStartTimeMs.takeIf { it != C.TIME_UNSET } ?: 0L
            periodPositionInWindow = period.positionInWindowMs
        }

        // A window spanning several periods, for example first index 2 and last index 4, counts as
        // multi-period; equal indices do not.
        val isMultiPeriod = window != null && window.firstPeriodIndex != window.lastPeriodIndex

        return ExoPlayerInfo(
            isMultiPeriod = isMultiPeriod,
            bufferedPosition = exoplayer.bufferedPosition,
            windowStartTime = windowStartTime,
            periodPositionInWindow = periodPositionInWindow,
        )
    }

    private fun publishBufferRanges(bufferRanges: BufferRanges) {
        // Backward range is dispatched before forward.
        store.dispatch(BackwardBufferRangeAction(sourceId, bufferRanges.backward))
        store.dispatch(ForwardBufferRangeAction(sourceId, bufferRanges.forward))
    }

    private fun emitForwardWarning() {
        sourceEventEmitter.emit(
            SourceEvent.Warning(
                code = SourceWarningCode.General,
                message = "Separate Audio & Video forward buffer levels currently aren't supported " +
                    "for multi-period streams. Falling back to joint Audio & Video buffer level.",
            ),
        )
    }

    private fun emitBackwardWarning() {
        sourceEventEmitter.emit(
            SourceEvent.Warning(
                code = SourceWarningCode.General,
                message = "Reading backward buffer levels is currently not supported for multi-period streams.",
            ),
        )
    }
}
