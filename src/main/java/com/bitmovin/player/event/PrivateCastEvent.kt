/*
 * A closed set of cast events; its one case carries the cast player's state, possibly null.
 */
package com.bitmovin.player.event

internal sealed class PrivateCastEvent {
    class PlayerState(val playerState: com.bitmovin.player.casting.PlayerState?) : PrivateCastEvent()
}
