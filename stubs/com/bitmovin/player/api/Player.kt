// Stand-in for the player SDK's player. It keeps its listeners by event class, its source and its
// scheduled ads; the media (an example or a test) raises the other events through emit and
// reports the time, duration, speed and ad state by setting them.
package com.bitmovin.player.api

import android.content.Context
import com.bitmovin.player.api.advertising.AdItem
import com.bitmovin.player.api.advertising.AdvertisingConfig
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.emitter.EventEmitter
import com.bitmovin.player.api.ui.StyleConfig

class PlayerConfig {
    var advertisingConfig: AdvertisingConfig? = null
    var styleConfig: StyleConfig = StyleConfig()
}

class Player private constructor(val config: PlayerConfig) {
    private var eventEmitter = EventEmitter()
    val scheduledAds = mutableListOf<AdItem>()
    var source: Source? = null
        private set
    var currentTime = 0.0
    var duration = 0.0
    var playbackSpeed = 1f
    var isAd = false

    fun <E : Any> on(eventClass: Class<E>, listener: EventListener<E>) = eventEmitter.on(eventClass, listener)

    fun off(listener: EventListener<*>) = eventEmitter.off(listener)

    fun emit(event: Any) = eventEmitter.emit(event)

    fun load(source: Source) {
        this.source = source
        emit(PlayerEvent.Ready())
    }

    fun play() = emit(PlayerEvent.Play(currentTime))

    /**
     * Only clears the source and raises no SourceEvent.Unloaded, which the SDK's player sends on
     * unload.
     */
    fun unload() {
        source = null
    }

    fun destroy() {
        eventEmitter = EventEmitter()
    }

    fun scheduleAd(adItem: AdItem) {
        scheduledAds += adItem
    }

    companion object {
        @JvmStatic
        fun create(context: Context, playerConfig: PlayerConfig) = Player(playerConfig)
    }
}
