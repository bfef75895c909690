package com.bitmovin.player.bus

import com.bitmovin.player.emitter.EventEmitter

/** The player's internal events, any object an event, kept apart from the public ones. */
internal class EventBus : EventEmitter()
