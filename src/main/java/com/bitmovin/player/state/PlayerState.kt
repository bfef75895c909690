package com.bitmovin.player.state

/**
 * Defaults to not casting, so a fresh store controls its buffer.
 */
internal data class PlayerState(val isCasting: Boolean = false)

/** The player doesn't control the buffer while it is casting. */
internal val PlayerState.isBufferControlDisabled: Boolean
    get() = isCasting
