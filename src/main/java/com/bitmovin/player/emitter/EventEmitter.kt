package com.bitmovin.player.emitter

import com.bitmovin.player.api.event.EventListener

/** Hands each event to the listeners registered for its class or a superclass of it. */
internal open class EventEmitter {
    /**
     * Keyed by listener, so registering one again replaces its class. Insertion order is emit
     * order.
     */
    private val listeners = LinkedHashMap<EventListener<*>, Class<*>>()

    fun <E : Any> on(eventClass: Class<E>, listener: EventListener<E>) {
        listeners[listener] = eventClass
    }

    fun off(listener: EventListener<*>) {
        listeners.remove(listener)
    }

    @Suppress("UNCHECKED_CAST")
    fun emit(event: Any) {
        // filterValues builds a new map, so a listener that calls on or off during emit leaves the
        // loop intact.
        listeners.filterValues { it.isInstance(event) }.keys.forEach { (it as EventListener<Any>).onEvent(event) }
    }
}
