package com.bitmovin.player.core

import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.buffer.BufferLevelProvider
import com.bitmovin.player.store.TrackStore

/** The player's sources by id; the current one is the store's current source. */
internal class SourceProvider(private val store: TrackStore, private val sources: Map<String, Item>) {
    /** A source's config, and its buffer levels through its own level provider. */
    class Item(val config: SourceConfig, bufferLevelProvider: BufferLevelProvider) :
        BufferLevelProvider by bufferLevelProvider

    /**
     * Follows the store's current source id, so a source switch changes the result with no other
     * call.
     */
    fun getCurrentSource(): Item = getSource(store.playbackState.currentSourceId.value)

    /**
     * Map.getValue throws NoSuchElementException for an id the map lacks.
     */
    fun getSource(sourceId: String): Item = sources.getValue(sourceId)
}
