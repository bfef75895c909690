/*
 * A selection counts as video when its selected format's sample MIME type contains "video"; a null
 * type means it is not video.
 */
package com.bitmovin.player.tracking

import com.bitmovin.android.exoplayer2.trackselection.ExoTrackSelection

internal fun ExoTrackSelection.isVideoSelection(): Boolean {
    val mimeType = this.selectedFormat.sampleMimeType
    return mimeType != null && mimeType.contains("video")
}
