/*
 * Extension lookups on mapped track info. One finds the first renderer that handles a given track
 * type, the other finds the position of a track group among one renderer's groups. Both scan
 * linearly and return C.INDEX_UNSET when nothing matches.
 */
package com.bitmovin.player.tracking

import com.bitmovin.android.exoplayer2.C
import com.bitmovin.android.exoplayer2.source.TrackGroup
import com.bitmovin.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo

private fun MappedTrackInfo.findRendererIndexOfType(
    type: Int,
): Int {
    for (i in 0 until rendererCount) {
        if (getRendererType(i) == type) {
            return i
        }
    }
    return C.INDEX_UNSET
}

internal fun MappedTrackInfo.findRendererIndex(type: Int) = findRendererIndexOfType(type)

private fun MappedTrackInfo.findTrackGroupIndexIn(
    rendererIndex: Int,
    trackGroup: TrackGroup,
): Int {
    val trackGroups = this.getTrackGroups(rendererIndex)
    for (i in 0 until trackGroups.length) {
        // Matches by equals, so an equal group at a lower position is returned first.
        if (trackGroups[i] == trackGroup) {
            return i
        }
    }
    return C.INDEX_UNSET
}

internal fun MappedTrackInfo.findTrackGroupIndex(rendererIndex: Int, trackGroup: TrackGroup) =
    findTrackGroupIndexIn(rendererIndex, trackGroup)
