/*
 * An event without data; the tests emit it on the internal event bus.
 */
package com.bitmovin.player.emitter.event

internal class SourceChangeEvent
