/*
 * Gates the local buffer level lookup on the player's buffer-control flag.
 */
package com.bitmovin.player.buffer

import com.bitmovin.player.api.buffer.BufferLevel
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.media.MediaType
import com.bitmovin.player.store.TrackStore
import com.bitmovin.player.state.isBufferControlDisabled
import javax.inject.Inject

internal class ProxyBufferLevelProvider @Inject constructor(
    private val store: TrackStore,
    private val localBufferLevelProvider: LocalBufferLevelProvider,
) : BufferLevelProvider {

    override fun getLevel(type: BufferType, media: MediaType): BufferLevel =
        if (store.state.playerState.value.isBufferControlDisabled) {
            // While buffer control is disabled, both the level and the target are reported as
            // -1.0, and the local provider is not consulted.
            BufferLevel(-1.0, -1.0, media, type)
        } else {
            localBufferLevelProvider.getLevel(type, media)
        }
}
