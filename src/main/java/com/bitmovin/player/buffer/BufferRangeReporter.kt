/*
 * Declares a single suspending method that updates buffer ranges.
 */
package com.bitmovin.player.buffer

internal interface BufferRangeReporter {
    suspend fun updateBufferRanges()
}
