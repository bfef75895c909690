package com.bitmovin.player.buffer

/** Bounds in seconds; null where unknown. */
internal data class BufferRange(val start: Double?, val end: Double?)

/**
 * Both ranges of one source; any bound may be null.
 */
internal data class BufferRanges(val forward: BufferRange, val backward: BufferRange)
