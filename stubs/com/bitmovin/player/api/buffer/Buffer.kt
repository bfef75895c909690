// Stand-in for the player SDK's buffer API types.
package com.bitmovin.player.api.buffer

import com.bitmovin.player.api.media.MediaType

enum class BufferType { ForwardDuration, BackwardDuration }

/** A buffer level and its target, in seconds. */
data class BufferLevel(val level: Double, val targetLevel: Double, val media: MediaType, val type: BufferType)

interface BufferApi {
    fun getLevel(type: BufferType, media: MediaType): BufferLevel

    fun setTargetLevel(type: BufferType, value: Double)
}
