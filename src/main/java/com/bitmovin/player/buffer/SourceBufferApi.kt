/*
 * Implements BufferApi by delegating every member to limitedBufferApi except getLevel, which is
 * answered by whichever source SourceProvider reports as current at the moment of the call.
 */
package com.bitmovin.player.buffer

import com.bitmovin.player.api.buffer.BufferApi
import com.bitmovin.player.api.buffer.BufferLevel
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.media.MediaType
import com.bitmovin.player.core.SourceProvider
import javax.inject.Inject

internal class SourceBufferApi @Inject internal constructor(
    private val sourceProvider: SourceProvider,
    private val limitedBufferApi: BufferApi,
) : BufferApi by limitedBufferApi {

    override fun getLevel(type: BufferType, media: MediaType): BufferLevel {
        return sourceProvider.getCurrentSource().getLevel(type, media)
    }
}
