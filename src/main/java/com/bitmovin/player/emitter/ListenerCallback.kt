/*
 * A fun interface form of EventListener, so a lambda can serve as one.
 */
package com.bitmovin.player.emitter

import com.bitmovin.player.api.event.EventListener

internal fun interface ListenerCallback<E> : EventListener<E>
