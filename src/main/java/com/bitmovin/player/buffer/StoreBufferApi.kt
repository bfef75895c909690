/*
 * Provides the store-backed side of BufferApi, which only handles target settings. getLevel always
 * returns a zero level and zero target. setTargetLevel turns the requested type into the matching
 * forward or backward target action on the store, unless buffer control is disabled.
 */
package com.bitmovin.player.buffer

import com.bitmovin.player.api.buffer.BufferApi
import com.bitmovin.player.api.buffer.BufferLevel
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.media.MediaType
import com.bitmovin.player.store.config.BackwardDurationTargetAction
import com.bitmovin.player.store.config.ForwardDurationTargetAction
import com.bitmovin.player.store.TrackStore
import com.bitmovin.player.state.isBufferControlDisabled
import javax.inject.Inject

internal class StoreBufferApi @Inject constructor(
    private val store: TrackStore,
) : BufferApi {

    override fun getLevel(type: BufferType, media: MediaType): BufferLevel {
        // buffer level can not be provided here
        return BufferLevel(0.0, 0.0, media, type)
    }

    override fun setTargetLevel(type: BufferType, value: Double) {
        // When buffer control is disabled, the value is dropped rather than kept for later, so
        // nothing reaches the store.
        if (store.state.playerState.value.isBufferControlDisabled) return

        when (type) {
            BufferType.ForwardDuration -> {
                store.dispatch(ForwardDurationTargetAction(value))
            }
            BufferType.BackwardDuration -> {
                store.dispatch(BackwardDurationTargetAction(value))
            }
        }
    }
}
