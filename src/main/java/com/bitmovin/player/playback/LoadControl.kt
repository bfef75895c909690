package com.bitmovin.player.playback

import com.bitmovin.player.store.TrackStore

/** The buffer targets that StoreBufferApi stored, in seconds. */
internal class LoadControl(private val store: TrackStore) {
    /**
     * Read on each access, so store changes show at once; 0.0 until a target is set.
     */
    val forwardTargetLevel: Double
        get() = store.state.forwardTargetLevel.value

    val backwardTargetLevel: Double
        get() = store.state.backwardTargetLevel.value
}
