package com.bitmovin.player.casting

/** The state of the cast device's player. */
internal data class PlayerState(val isReady: Boolean)
