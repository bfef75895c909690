/*
 * Declares the lookup of one buffer level for a buffer type and a media type.
 */
package com.bitmovin.player.buffer

import com.bitmovin.player.api.buffer.BufferLevel
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.media.MediaType

internal interface BufferLevelProvider {
    fun getLevel(type: BufferType, media: MediaType): BufferLevel
}
