/*
 * Computes how far the buffered audio or video extends ahead of or behind the playback position
 * for one source, reading the buffer ranges and playback state from the store fresh on every call.
 * getLevel picks a direction, takes the matching edge of the video or audio range, and pairs the
 * resulting duration with the target level from LoadControl. Forward duration is range end minus
 * position and backward duration is position minus range start, both clamped at zero.
 */
package com.bitmovin.player.buffer

import com.bitmovin.player.api.buffer.BufferLevel
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.media.MediaType
import com.bitmovin.player.store.TrackStore
import com.bitmovin.player.playback.LoadControl
import javax.inject.Inject

internal class LocalBufferLevelProvider @Inject constructor(
    private val sourceId: String,
    private val store: TrackStore,
    private val loadControl: LoadControl,
) : BufferLevelProvider {

    private val audioBufferRanges: BufferRange
        get() = store.sourceState.audioRanges.value

    private val videoBufferRanges: BufferRange
        get() = store.sourceState.videoRanges.value

    /**
     * When another source is playing, the position reads as 0.0, so the forward duration becomes
     * the range end itself (end 30.0 gives 30.0) and the backward duration is clamped to 0.0.
     */
    private val playbackPosition: Double
        get() = if (isCurrentSource) store.playbackState.position.value else 0.0

    private val isCurrentSource: Boolean
        get() = store.playbackState.currentSourceId.value == sourceId

    override fun getLevel(type: BufferType, media: MediaType): BufferLevel {
        return when (type) {
            BufferType.ForwardDuration -> getForwardBufferLevel(media)
            BufferType.BackwardDuration -> getBackwardBufferLevel(media)
        }
    }

    private fun getBackwardBufferLevel(media: MediaType): BufferLevel {
        val duration = when (media) {
            MediaType.Video -> backwardDuration(videoBufferRanges.start)
            MediaType.Audio -> backwardDuration(audioBufferRanges.start)
        }
        return BufferLevel(duration, loadControl.backwardTargetLevel, media, BufferType.BackwardDuration)
    }

    private fun getForwardBufferLevel(media: MediaType): BufferLevel {
        val duration = when (media) {
            MediaType.Video -> forwardDuration(videoBufferRanges.end)
            MediaType.Audio -> forwardDuration(audioBufferRanges.end)
        }
        return BufferLevel(duration, loadControl.forwardTargetLevel, media, BufferType.ForwardDuration)
    }

    /**
     * A null start yields 0.0; with position 12.0 and start 4.0 the result is 8.0, and a start
     * beyond the position clamps to 0.0 rather than going negative.
     */
    private fun backwardDuration(bufferStartPosition: Double?): Double = bufferStartPosition
        ?.let { (playbackPosition - bufferStartPosition).coerceAtLeast(0.0) } ?: 0.0

    /**
     * Mirrors backwardDuration: end 20.0 at position 12.0 gives 8.0, an end behind the position
     * gives 0.0, and a null end gives 0.0.
     */
    private fun forwardDuration(bufferPosition: Double?): Double = bufferPosition
        ?.let { (bufferPosition - playbackPosition).coerceAtLeast(0.0) } ?: 0.0
}
