/*
 * Tracks the qualities of one type that are available plus the selected one, which starts as the
 * auto quality, and keeps them in step with player and cast events. The listeners are only
 * registered when a subclass calls subscribeToEvents. Once registered, a source change emits the
 * quality type on the event bus, and so does the first ready cast player state after a reset. A
 * cast stop or a source unload resets all state. updateQualities merges a new set of qualities
 * into the list by id and emits a Ready player event only when the list actually changed.
 */
package com.bitmovin.player.tracking

import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.Quality
import com.bitmovin.player.bus.EventBus
import com.bitmovin.player.casting.PlayerState
import com.bitmovin.player.core.Disposable
import com.bitmovin.player.core.SourceProvider
import com.bitmovin.player.emitter.EventEmitter
import com.bitmovin.player.emitter.ListenerCallback
import com.bitmovin.player.emitter.event.SourceChangeEvent
import com.bitmovin.player.event.PrivateCastEvent
import com.bitmovin.player.util.QualityLabelFormatter
import com.bitmovin.player.util.StringUtils

/**
 * Abstract Quality Selector.
 */
internal abstract class AbstractQualitySelector<E : Quality>(
    private val qualityType: String,
    private val autoQuality: E,
    protected val eventBus: EventBus,
    protected val eventEmitter: EventEmitter,
    protected val sourceProvider: SourceProvider,
) : Disposable {
    /**
     * Assigned by reset() during init, so it always holds at least the auto quality.
     */
    protected lateinit var selectedQuality: E
    protected var ready = false
    /**
     * Holds the last non-null cast player state reported, and is cleared on reset.
     */
    protected var castState: PlayerState? = null

    private val sourceChangedListener: ListenerCallback<SourceChangeEvent> =
        ListenerCallback {
            eventBus.emit(qualityType)
        }

    private val castStoppedListener = EventListener<PlayerEvent.CastStopped> { onCastStopped(it) }

    private val castStateListener: ListenerCallback<PrivateCastEvent.PlayerState> =
        ListenerCallback {
            it.playerState?.let { playerState ->
                castState = playerState
                // The ready flag makes the bus emission happen once per reset, on the first cast
                // state that reports ready; later ready states are ignored.
                if (!ready && playerState.isReady) {
                    ready = true
                    eventBus.emit(qualityType)
                }
            }
        }

    private val unloadedListener = EventListener<SourceEvent.Unloaded> { onUnloaded(it) }

    protected val qualities: MutableList<E> = mutableListOf()

    /**
     * This runs after qualities (declared above) is initialized. reset() clears that list, so
     * moving the list below this block would leave it null when reset runs.
     */
    init {
        reset()
    }

    override fun dispose() {
        eventBus.off(castStateListener)
        eventBus.off(sourceChangedListener)
        eventEmitter.off(castStoppedListener)
        eventEmitter.off(unloadedListener)
    }

    /**
     * Nothing in this class calls this method. Until a subclass calls it, no listener is active,
     * although dispose still unregisters all four.
     */
    protected open fun subscribeToEvents() {
        eventBus.on(PrivateCastEvent.PlayerState::class.java, castStateListener)
        eventBus.on(SourceChangeEvent::class.java, sourceChangedListener)
        eventEmitter.on(PlayerEvent.CastStopped::class.java, castStoppedListener)
        eventEmitter.on(SourceEvent.Unloaded::class.java, unloadedListener)
    }

    protected open fun reset() {
        qualities.clear()
        selectedQuality = autoQuality
        ready = false
        castState = null
    }

    private fun onCastStopped(cast: PlayerEvent.CastStopped) {
        reset()
    }

    private fun onUnloaded(event: SourceEvent.Unloaded) {
        reset()
    }

    /**
     * Works on a copy of the current list. Each new id that matches is removed from the copy, and
     * each unmatched new quality is relabeled and collected as added. For example, current [a,b]
     * and new [b,c] leave deprecated [a] and added [c], so the list becomes [b,c] and Ready is
     * emitted. Null entries are skipped.
     */
    protected open fun updateQualities(newQualities: Array<E?>) {
        val deprecatedQualities = qualities.toMutableList()
        val addedQualities = mutableListOf<E>()
        for (i in newQualities.indices) {
            if (newQualities[i] != null && !removeMatchingQuality(deprecatedQualities, newQualities[i]!!)) {
                val sourceConfig = sourceProvider.getCurrentSource().config
                val label = QualityLabelFormatter.createLabel(sourceConfig, newQualities[i])
                if (label != newQualities[i]?.label) {
                    // Writes the relabeled quality back into the caller's array, so the caller
                    // sees the new label as well.
                    newQualities[i] = withLabel(newQualities[i]!!, label)
                }
                addedQualities += newQualities[i]!!
            }
        }
        // Returns without emitting when the new set has exactly the same ids as the current list.
        if (addedQualities.size == 0 && deprecatedQualities.size == 0) {
            return
        }
        for (quality in deprecatedQualities) {
            qualities.remove(quality)
        }
        for (quality in addedQualities) {
            qualities.add(quality)
        }
        eventEmitter.emit(PlayerEvent.Ready())
    }

    protected open fun findQuality(qualityId: String): E? {
        // The literal id "auto" always resolves to the auto quality, even though that quality is
        // never stored in the list.
        if (StringUtils.areEqual(qualityId, "auto")) {
            return autoQuality
        }
        for (quality in qualities) {
            if (StringUtils.areEqual(quality.id, qualityId)) {
                return quality
            }
        }
        return null
    }

    protected abstract fun withLabel(
        quality: E,
        label: String,
    ): E

    companion object {
        @JvmStatic
        protected fun <T : Quality> removeMatchingQuality(
            list: MutableList<T>,
            qualityToFind: T,
        ): Boolean {
            // Removes only the first entry with a matching id and reports whether one was found.
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                if (StringUtils.areEqual(qualityToFind.id, iterator.next().id)) {
                    iterator.remove()
                    return true
                }
            }
            return false
        }
    }
}
