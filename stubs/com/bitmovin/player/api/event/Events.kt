// Stand-in for the player SDK's events and their listener, with only the members called.
package com.bitmovin.player.api.event

import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.video.quality.VideoQuality

fun interface EventListener<E> {
    fun onEvent(event: E)
}

sealed class PlayerEvent {
    class Ready : PlayerEvent()
    class RenderFirstFrame : PlayerEvent()
    class Play(val time: Double) : PlayerEvent()
    class Paused(val time: Double) : PlayerEvent()
    class StallStarted : PlayerEvent()
    /**
     * It carries no time, unlike the SDK's TimeChanged, which carries the current time.
     */
    class TimeChanged : PlayerEvent()
    class Muted : PlayerEvent()
    class Unmuted : PlayerEvent()
    class PlaybackFinished : PlayerEvent()
    class AdFinished : PlayerEvent()
    class AdSkipped : PlayerEvent()
    class AdClicked : PlayerEvent()
    class CastStopped : PlayerEvent()
    class FullscreenEnter : PlayerEvent()
    class FullscreenExit : PlayerEvent()
    class VideoPlaybackQualityChanged(val oldVideoQuality: VideoQuality?, val newVideoQuality: VideoQuality?) : PlayerEvent()
    class AudioPlaybackQualityChanged(val oldAudioQuality: AudioQuality?, val newAudioQuality: AudioQuality?) : PlayerEvent()
}

sealed class SourceEvent {
    class Unloaded : SourceEvent()
    class Warning(val code: SourceWarningCode, val message: String) : SourceEvent()
}
