package com.bitmovin.player.buffer

import com.bitmovin.player.exoplayer.ExoPlayerWrapper

/**
 * Turns the engine's positions, in milliseconds within the window, into this source's range bounds
 * in seconds, offset by the window's start time. Forward is [position, buffered position] and
 * backward is [start of the active period, position]. Every bound is null while another source is
 * active, and the backward ones are null for a multi-period window.
 */
internal class SourceBufferPositionTranslator(
    private val sourceId: String,
    private val exoPlayer: ExoPlayerWrapper,
) {
    fun forwardStart(activeSourceId: String, playerInfo: ExoPlayerInfo) =
        toSeconds(activeSourceId, playerInfo, exoPlayer.currentPosition)

    fun forwardEnd(activeSourceId: String, playerInfo: ExoPlayerInfo) =
        toSeconds(activeSourceId, playerInfo, playerInfo.bufferedPosition)

    fun backwardStart(activeSourceId: String, playerInfo: ExoPlayerInfo) =
        if (playerInfo.isMultiPeriod) null else toSeconds(activeSourceId, playerInfo, playerInfo.periodPositionInWindow)

    fun backwardEnd(activeSourceId: String, playerInfo: ExoPlayerInfo) =
        if (playerInfo.isMultiPeriod) null else toSeconds(activeSourceId, playerInfo, exoPlayer.currentPosition)

    /**
     * Example: a window start of 1,000,000 ms and a buffered position of 45,000 ms give 1,045.0 s.
     * A source that isn't active gets null whatever the positions.
     */
    private fun toSeconds(activeSourceId: String, playerInfo: ExoPlayerInfo, windowPositionMs: Long): Double? =
        if (activeSourceId != sourceId) null else (playerInfo.windowStartTime + windowPositionMs) / 1000.0
}
