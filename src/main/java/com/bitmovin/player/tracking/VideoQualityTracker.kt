/*
 * Keeps the store's video quality in step with the player. An analytics listener dispatches a
 * change whenever the video input format changes for the window being played. A coroutine
 * collecting the current source id re-dispatches the player's present format on every emission,
 * including the initial one. A second coroutine passes playback status changes after the current
 * value to PlaybackStateEmitter. dispose sets a flag, removes the listener and cancels the scope,
 * which ends both collections.
 */
package com.bitmovin.player.tracking

import com.bitmovin.android.exoplayer2.Format
import com.bitmovin.android.exoplayer2.analytics.AnalyticsListener
import com.bitmovin.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.core.Disposable
import com.bitmovin.player.core.SourceProvider
import com.bitmovin.player.coroutine.ScopeProvider
import com.bitmovin.player.emitter.EventEmitter
import com.bitmovin.player.exoplayer.ExoPlayerWrapper
import com.bitmovin.player.mapping.VideoQualityFactory
import com.bitmovin.player.store.TrackStore
import com.bitmovin.player.store.action.VideoQualityChangedEvent
import javax.inject.Inject
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

internal class VideoQualityTracker @Inject constructor(
    scopeProvider: ScopeProvider,
    internal val store: TrackStore,
    private val sourceProvider: SourceProvider,
    internal val eventEmitter: EventEmitter,
    internal val exoPlayer: ExoPlayerWrapper,
) : Disposable {

    /**
     * Checked by the analytics callback so that no action is dispatched once dispose has set it.
     */
    private var disposed: Boolean = false
    private val scope = scopeProvider.createScope()
    internal var currentVideoQuality: VideoQuality? = null

    private val analyticsListener: AnalyticsListener = object : AnalyticsListener {
        override fun onVideoInputFormatChanged(
            eventTime: AnalyticsListener.EventTime,
            format: Format,
            decoderReuseEvaluation: DecoderReuseEvaluation?,
        ) {
            if (disposed) return

            // Ignores format changes reported for a window other than the one currently playing,
            // so they do not alter the reported quality.
            if (eventTime.currentWindowIndex != eventTime.windowIndex) {
                return
            }

            store.dispatch(VideoQualityChangedEvent(VideoQualityFactory.create(format, getCurrentSourceConfig())))
        }
    }

    /**
     * The listener is attached before the collections start, so live format changes are covered
     * from construction onward.
     */
    init {
        exoPlayer.addAnalyticsListener(analyticsListener)
        observeVideoFormat()
        observePlaybackState()
    }

    internal fun getCurrentSourceConfig(): SourceConfig {
        return sourceProvider.getSource(store.playbackState.currentSourceId.value).config
    }

    /**
     * Observes playback status changes, skipping the current value.
     */
    private fun observePlaybackState() {
        scope.launch {
            // drop(1) skips the value the state flow replays on collection, so only later status
            // changes reach the emitter.
            store.playbackState.playbackStatus().stateFlow().drop(1).collect(PlaybackStateEmitter(this@VideoQualityTracker))
        }
    }

    private fun observeVideoFormat() {
        scope.launch {
            // The state flow replays its current value, so the present format is dispatched once
            // at startup and again after every source change.
            store.playbackState.currentSourceId.stateFlow().collect(VideoFormatEmitter(this@VideoQualityTracker))
        }
    }

    override fun dispose() {
        disposed = true
        exoPlayer.removeAnalyticsListener(analyticsListener)
        // Cancelling the scope stops both collecting coroutines launched in init.
        scope.cancel()
    }
}
