// Stand-in for the player SDK's advertising types, with only the members called.
package com.bitmovin.player.api.advertising

class AdvertisingConfig

enum class AdSourceType { Ima }

class AdSource(val type: AdSourceType, val tag: String)

class AdItem(val position: String?, vararg val sources: AdSource)
