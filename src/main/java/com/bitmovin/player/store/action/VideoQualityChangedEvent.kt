/*
 * An action that the store applies by setting the current video quality.
 */
package com.bitmovin.player.store.action

import com.bitmovin.player.api.media.video.quality.VideoQuality

internal data class VideoQualityChangedEvent(val videoQuality: VideoQuality)
