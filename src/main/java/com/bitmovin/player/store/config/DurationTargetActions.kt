package com.bitmovin.player.store.config

/** Target levels in seconds. */
internal data class ForwardDurationTargetAction(val value: Double)

/**
 * Stored as the player's backward target, which all source stores share.
 */
internal data class BackwardDurationTargetAction(val value: Double)
