package com.bitmovin.player.buffer

/**
 * Snapshot of the ExoPlayer state needed to calculate buffer ranges.
 *
 * @property isMultiPeriod True if the current source spans multiple periods in the timeline.
 * @property bufferedPosition The position up to which the player has buffered data.
 * @property windowStartTime The start time of the timeline window, or 0 if unset.
 * @property periodPositionInWindow The position of the active period within its timeline window.
 */
internal data class ExoPlayerInfo(
    val isMultiPeriod: Boolean,
    val bufferedPosition: Long,
    val windowStartTime: Long,
    val periodPositionInWindow: Long,
)
